/*
 * Shows a non-modal search dialog built on first use while a document is open; Find, or Enter in
 * the text field, searches the model forward and shows the page from the match. The search starts
 * one character after the top of the current page because seek also matches at its own start, so
 * repeated Finds step through successive matches. When nothing is found the page is put back where
 * it was and the label says so.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The search dialog: each Find shows the page from the next match after
 * the top of the current page.
 */
public class Searcher implements ActionListener {

    private DocReaderView view;
    private DocReaderModel model;
    private Dialog dialog;
    private TextField field = new TextField(20);
    private Checkbox ignoreCase = new Checkbox("Ignore case");
    private Button findButton = new Button("Find");
    private Button closeButton = new Button("Close");
    private Label message = new Label("", Label.LEFT);

    public Searcher(DocReaderView view, DocReaderModel model) {
        this.view = view;
        this.model = model;
    }

    public void go() {
        if (!model.isValid())
            return;
        if (dialog == null) {
            dialog = new Dialog(view, "Search", false);
            dialog.setLayout(new FlowLayout());
            dialog.add(field);
            dialog.add(ignoreCase);
            dialog.add(findButton);
            dialog.add(closeButton);
            dialog.add(message);
            field.addActionListener(this);
            findButton.addActionListener(this);
            closeButton.addActionListener(this);
            dialog.setSize(360, 130);
        }
        message.setText("");
        dialog.setVisible(true);
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == closeButton) {
            dialog.setVisible(false);
            return;
        }
        String s = field.getText();
        if (s.length() == 0)
            return;
        int loc = model.getCurrentLoc();
        // With the page already at the last character there is nowhere to start, which counts as
        // not found; at 4110, for example, the search starts at 4111, so a match at 4110 is
        // skipped.
        boolean found = loc + 1 < model.getEndLoc();
        if (found) {
            model.setCurrentLoc(loc + 1);
            found = model.seek(s, ignoreCase.getState());
            if (!found)
                model.setCurrentLoc(loc);
        }
        message.setText(found ? "" : "Not found: " + s);
        // Lays the dialog out again so the label fits its new text.
        dialog.validate();
    }
}
