import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.util.Observable;
import java.util.Observer;

/**
 * The reader's window: a row of buttons, the page of text and a scrollbar.
 * The controller listens to all of them.
 */
public class DocReaderView extends Frame implements Observer {

    Button openButton = new Button("Open");
    Button searchButton = new Button("Search");
    Button bmkButton = new Button("Bookmarks");
    Button topButton = new Button("Top");
    Button bottomButton = new Button("Bottom");
    Button quitButton = new Button("Quit");

    /**
     * No scrollbars of its own: the text area holds only the current page, and the separate
     * scrollbar covers the whole text.
     */
    private TextArea textArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
    private Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL);
    /** columns and rows of text that fit, kept by the model. */
    private Dimension viewBounds = new Dimension(80, 25);

    public DocReaderView(DocReaderCtrl ctrl) {
        super("DocReader");
        Panel buttons = new Panel(new FlowLayout(FlowLayout.LEFT));
        Button[] all = { openButton, searchButton, bmkButton, topButton, bottomButton, quitButton };
        for (int i = 0; i < all.length; i++) {
            all[i].addActionListener(ctrl);
            buttons.add(all[i]);
        }

        textArea.setEditable(false);
        textArea.setForeground(Config.getTextAreaFG());
        textArea.setBackground(Config.getTextAreaBG());
        textArea.setFont(Config.getTextAreaFont());
        textArea.addKeyListener(ctrl);
        scrollbar.addAdjustmentListener(ctrl);

        add(buttons, BorderLayout.NORTH);
        add(textArea, BorderLayout.CENTER);
        add(scrollbar, BorderLayout.EAST);
        addComponentListener(ctrl);
        setSize(640, 480);
    }

    public Dimension getViewBounds() { return viewBounds; }

    /** Recomputes the columns and rows that fit in the text area. */
    public void adjustBounds() {
        // Laid out first, so getSize gives the current size.
        validate();
        FontMetrics fm = textArea.getFontMetrics(textArea.getFont());
        Dimension size = textArea.getSize();
        // not laid out yet while the window is first shown: keep the bounds
        if (size.width == 0)
            return;
        // Changed in place rather than replaced, so anything holding this Dimension sees the new
        // bounds. A width of 500 with 6-pixel digits gives (500 - 12) / 6 = 81 columns. The
        // minimum of 1 keeps each line at least one character long.
        viewBounds.width = Math.max(1, (size.width - 12) / fm.charWidth('0'));
        viewBounds.height = Math.max(1, (size.height - 8) / fm.getHeight());
    }

    public void update(Observable o, Object arg) {
        DocReaderModel model = (DocReaderModel) o;
        textArea.setText(model.getText());
        // Keeps the top of the new page in view.
        textArea.setCaretPosition(0);
        // The thumb spans the page: value is the first location, visible is the page length, and
        // the maximum is the text length.
        scrollbar.setValues(model.getCurrentLoc(), model.getPageLength(), 0, model.getEndLoc());
        setTitle(model.getTitle());
    }
}
