/*
 * Shows a non-modal dialog that lists the open document's bookmarks and adds, deletes or goes to
 * them. go() builds the dialog once and hooks the BookmarkList to the document's BookmarkModel as
 * an Observer, moving it over when another document has been opened since. Each button, and a
 * double-click in the list, comes back to actionPerformed, which passes the list's selected index
 * to the model and relies on list rows keeping bookmark order.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

/**
 * The bookmarks dialog: lists the open document's bookmarks, adds,
 * deletes and goes to them.
 */
public class BookmarkCtrl implements ActionListener {

    private DocReaderView view;
    private DocReaderModel model;
    /** the bookmarks shown, those of the document open at the last go(). */
    private BookmarkModel bookmarks;
    private Dialog dialog;
    private BookmarkList list = new BookmarkList();
    private TextField nameField = new TextField(16);
    private Button addButton = new Button("Add");
    private Button deleteButton = new Button("Delete");
    private Button goButton = new Button("Go");
    private Button closeButton = new Button("Close");

    /** A list that fills itself from the bookmarks it observes. */
    static class BookmarkList extends List implements Observer {
        public void update(Observable o, Object arg) {
            BookmarkModel bookmarks = (BookmarkModel) o;
            // Rebuilt from scratch in index order, so row i is bookmark i, the index
            // actionPerformed hands back; the loop stops at the first null, so the model must
            // answer null just past its last bookmark.
            removeAll();
            Bookmark bookmark;
            for (int i = 0; (bookmark = bookmarks.getBookmark(i)) != null; i++)
                add(bookmark.name);
        }
    }

    public BookmarkCtrl(DocReaderView view, DocReaderModel model) {
        this.view = view;
        this.model = model;
    }

    public void go() {
        BookmarkModel current = model.getBookmarks();
        // With no document open there is no model to observe, so the dialog is not shown.
        if (current == null)
            return;
        if (dialog == null) {
            dialog = new Dialog(view, "Bookmarks", false);
            Panel buttons = new Panel();
            buttons.add(nameField);
            Button[] all = { addButton, deleteButton, goButton, closeButton };
            for (int i = 0; i < all.length; i++) {
                all[i].addActionListener(this);
                buttons.add(all[i]);
            }
            list.addActionListener(this);
            dialog.add(list, BorderLayout.CENTER);
            dialog.add(buttons, BorderLayout.SOUTH);
            dialog.setSize(480, 300);
        }
        // Compared by reference; detaching from the previous model keeps it from refilling this
        // list with another document's bookmarks.
        if (bookmarks != current) {
            if (bookmarks != null)
                bookmarks.deleteObserver(list);
            bookmarks = current;
            bookmarks.addObserver(list);
        }
        bookmarks.update();
        dialog.setVisible(true);
    }

    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src == addButton) {
            if (nameField.getText().length() > 0)
                bookmarks.addBookmark(nameField.getText());
        } else if (src == deleteButton) {
            bookmarks.deleteBookmark(list.getSelectedIndex());
        } else if (src == goButton || src == list) {
            bookmarks.goBookmark(list.getSelectedIndex());
        } else if (src == closeButton) {
            dialog.setVisible(false);
        }
    }
}
