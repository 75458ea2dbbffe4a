/*
 * Controller that turns user input into calls on the document model, while the model notifies the
 * view of changes. The constructor builds the view, then the model sized to the view's bounds, and
 * shares both with the search and bookmark controllers. Buttons, navigation keys, window resizes
 * and scrollbar moves each map to a model method such as lineDown, pageUp, goTop or setCurrentLoc.
 * Calling run shows the window, then opens the given file. The quit button saves the bookmarks and
 * then ends the program.
 */
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 *
 * Controler performing MVC design pattern.
 *
 */
public class DocReaderCtrl implements ActionListener, ComponentListener, KeyListener, AdjustmentListener {

    DocReaderView view;
    DocReaderModel model;
    FileDialog fd;

    Searcher searcher;
    BookmarkCtrl bookmarker;

    public DocReaderCtrl() {
        // construct the view (before model)
        view = new DocReaderView(this);
        // The model takes the view's bounds here, which is why the view has to exist first.
        model = new DocReaderModel(view.getViewBounds());
        // Registers the view as an observer, so any change to the model causes the view to redraw.
        model.addObserver(view);

        searcher = new Searcher(view, model);
        bookmarker = new BookmarkCtrl(view, model);
        
        fd = new FileDialog(view);
        fd.setMode(FileDialog.LOAD);
        fd.setTitle("Open Doc file");
    }

    public void run(String fileName) {
        view.setVisible(true);
        if (fileName != null) {
            model.open(fileName);
        }
    }

    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        // The event source is matched by identity against the view's buttons. A source that
        // matches none of them is ignored.
        if (src == view.openButton)
            openFile();
        else if (src == view.searchButton)
            searcher.go();
        else if (src == view.bmkButton) {
            bookmarker.go();
        } else if (src == view.topButton) {
            model.goTop();
        } else if (src == view.bottomButton) {
            model.goBottom();
        } else if (src == view.quitButton) {
            // Bookmarks are saved only on quit through this button. They are null if no file was
            // opened.
            BookmarkModel bookmarks = model.getBookmarks();
            if (bookmarks != null) {
                bookmarks.save();
            }
            System.exit(0);
        }
    }

    private void openFile() {
        // The pattern matches three-letter extensions that begin with p, such as .prc and .pdb.
        fd.setFile("*.p??");
        fd.show();

        // getFile is null when the user cancels the dialog, and then no file is opened.
        if (fd.getFile() != null) {
            model.open(fd.getDirectory() + fd.getFile());
        }
    }

    public void componentResized(ComponentEvent e) {
        // The bounds are updated before loadPage, so the page is laid out for the new window size.
        view.adjustBounds();
        model.loadPage();
    }

    public void componentMoved(ComponentEvent e) {}

    public void componentShown(ComponentEvent e) {}

    public void componentHidden(ComponentEvent e) {}

    public void keyPressed(KeyEvent evt) {

        // Navigation keys
        switch (evt.getKeyCode()) {
            // UP
            case KeyEvent.VK_UP:
                model.lineUp();
                // Marks the key as handled once the model has moved.
                evt.consume();
                break;
            // DOWN
            case KeyEvent.VK_DOWN:
                model.lineDown();
                evt.consume();
                break;
            // Page up
            case KeyEvent.VK_PAGE_UP:
                model.pageUp();
                evt.consume();
                break;
            // Page down
            case KeyEvent.VK_PAGE_DOWN:
                model.pageDown();
                evt.consume();
                break;
            // Home
            case KeyEvent.VK_HOME:
                model.goTop();
                evt.consume();
                break;
            // End
            case KeyEvent.VK_END:
                model.goBottom();
                evt.consume();
                break;
        }

    }

    public void keyTyped(KeyEvent evt) { }

    public void keyReleased(KeyEvent evt) { }

    /**
     * Get called when the scrollbar moves... If we don't have a valid current
     * file, the event is ignored.
     */
    public void adjustmentValueChanged(AdjustmentEvent evt) {
        // Scrollbar events that arrive before a valid document is open do nothing.
        if (!model.isValid())
            return;
        switch (evt.getAdjustmentType()) {
            case AdjustmentEvent.UNIT_INCREMENT:
                model.lineDown();
                break;
            case AdjustmentEvent.UNIT_DECREMENT:
                model.lineUp();
                break;
            case AdjustmentEvent.BLOCK_DECREMENT:
                model.pageUp();
                break;
            case AdjustmentEvent.BLOCK_INCREMENT:
                model.pageDown();
                break;
            case AdjustmentEvent.TRACK:
                // During a drag, the scrollbar value is used directly as a character location. It
                // applies only from 0 to getEndLoc inclusive: with an end of 400, a value of 500
                // is dropped and the current location stays the same.
                int current = evt.getValue();
                if (current >= 0 && current <= model.getEndLoc()) {
                    model.setCurrentLoc(current);
                }
                break;
        }
    }

}
