/*
 * Runs the whole reader window against the sample files and drives the controller by calling its
 * listener methods directly with built events, then checks the model's location and text. start()
 * shows the window the way the program does and waits until it has measured its page, so the
 * bounds used are those of the real text area. Each test disposes the window afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DocReaderCtrlTest {

    DocReaderCtrl ctrl;

    @BeforeAll
    static void config() {
        // The view's constructor reads its colors and font from Config, so Config is set up once
        // before any controller is made.
        Config.init("SansSerif", 10);
    }

    @AfterEach
    void close() {
        ctrl.view.dispose();
    }

    /** Starts the reader as DocReader does and waits until the shown window has measured its page. */
    void start(String fileName) throws Exception {
        ctrl = new DocReaderCtrl();
        // A copy, since adjustBounds changes the view's Dimension in place and the live object
        // would always equal itself.
        Dimension initial = new Dimension(ctrl.view.getViewBounds());
        ctrl.run(fileName);
        // Polls up to 100 times at 50 ms, five seconds in all, for the first measurement; the
        // empty invokeAndWait then lets events already queued on the event thread run first.
        for (int i = 0; i < 100 && ctrl.view.getViewBounds().equals(initial); i++)
            Thread.sleep(50);
        EventQueue.invokeAndWait(() -> { });
    }

    void key(int code) {
        ctrl.keyPressed(new KeyEvent(ctrl.view, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    void scroll(int type, int value) {
        // A fresh Scrollbar serves as the source; only the adjustment type and value are set.
        ctrl.adjustmentValueChanged(new AdjustmentEvent(new Scrollbar(), AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value));
    }

    void press(Object button) {
        ctrl.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
    }

    @Test
    void startsEmptyWithoutTheFile() throws Exception {
        start("no-such-file.pdb");
        assertTrue(ctrl.view.isVisible());
        assertFalse(ctrl.model.isValid());
        key(KeyEvent.VK_PAGE_DOWN);
        // With no document, neither the key nor the scrollbar may change the empty page text.
        scroll(AdjustmentEvent.TRACK, 10);
        assertEquals("", ctrl.model.getText());
    }

    @Test
    void keysButtonsAndScrollbarMoveThroughTheText() throws Exception {
        start("src/test/resources/sea.pdb");
        DocReaderModel model = ctrl.model;
        assertEquals("Sea Story", ctrl.view.getTitle());
        assertTrue(model.getText().startsWith("Chapter One: Departure\n"));

        key(KeyEvent.VK_DOWN);
        // 23 is the length of the heading Chapter One: Departure, 22 characters, plus its newline.
        assertEquals(23, model.getCurrentLoc());
        key(KeyEvent.VK_UP);
        assertEquals(0, model.getCurrentLoc());
        // At location 0 the page length is also where the page ends, so page down must land there.
        int pageEnd = model.getPageLength();
        key(KeyEvent.VK_PAGE_DOWN);
        assertEquals(pageEnd, model.getCurrentLoc());
        key(KeyEvent.VK_PAGE_UP);
        assertEquals(0, model.getCurrentLoc());
        key(KeyEvent.VK_END);
        assertEquals(model.getEndLoc(), model.getCurrentLoc() + model.getPageLength());
        key(KeyEvent.VK_HOME);
        assertEquals(0, model.getCurrentLoc());

        press(ctrl.view.bottomButton);
        assertEquals(model.getEndLoc(), model.getCurrentLoc() + model.getPageLength());
        press(ctrl.view.topButton);
        assertEquals(0, model.getCurrentLoc());

        scroll(AdjustmentEvent.UNIT_INCREMENT, 1);
        assertEquals(23, model.getCurrentLoc());
        scroll(AdjustmentEvent.UNIT_DECREMENT, 0);
        scroll(AdjustmentEvent.BLOCK_INCREMENT, 10);
        assertEquals(pageEnd, model.getCurrentLoc());
        scroll(AdjustmentEvent.BLOCK_DECREMENT, 0);
        assertEquals(0, model.getCurrentLoc());
        scroll(AdjustmentEvent.TRACK, 5000);
        assertEquals(5000, model.getCurrentLoc());
        // A track one past the end must leave the page where it was.
        scroll(AdjustmentEvent.TRACK, model.getEndLoc() + 1);
        assertEquals(5000, model.getCurrentLoc());
    }

    @Test
    void resizingLaysThePageOutAgain() throws Exception {
        start("src/test/resources/sea.pdb");
        int before = ctrl.model.getPageLength();
        // The resize and its event both run on the event thread, where the window's own events
        // run.
        EventQueue.invokeAndWait(() -> {
            ctrl.view.setSize(300, 200);
            ctrl.componentResized(new ComponentEvent(ctrl.view, ComponentEvent.COMPONENT_RESIZED));
        });
        assertTrue(ctrl.model.getPageLength() < before / 2);
        for (String line : ctrl.model.getText().split("\n"))
            assertTrue(line.length() <= ctrl.view.getViewBounds().width);
    }
}
