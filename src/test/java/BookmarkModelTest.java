/*
 * Opens the sample files with a 40 by 5 page and checks the bookmarks each one yields: the
 * chapters found in sea.pdb, and the two stored in marks.pdb.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import org.junit.jupiter.api.Test;

class BookmarkModelTest {

    static DocReaderModel open(String name) {
        DocReaderModel model = new DocReaderModel(new Dimension(40, 5));
        model.open("src/test/resources/" + name);
        return model;
    }

    @Test
    void closingTagMarksEachChapter() {
        DocReaderModel model = open("sea.pdb");
        BookmarkModel bookmarks = model.getBookmarks();
        assertTrue(bookmarks.scanned());
        assertEquals(0, model.getCurrentLoc());
        // Each name is what follows the word Chapter on its heading, leading space included, so
        // going to it shows a page that begins with that heading line.
        String[] names = { " One: Departure", " Two: The Storm", " Three: Landfall" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], bookmarks.getBookmark(i).name);
            bookmarks.goBookmark(i);
            assertTrue(model.getText().startsWith("Chapter" + names[i] + "\n"));
        }
        // Null past the last bookmark is what ends BookmarkList's refill loop.
        assertNull(bookmarks.getBookmark(3));
    }

    @Test
    void bookmarkRecordsAfterTheTextComeFirst() {
        DocReaderModel model = open("marks.pdb");
        BookmarkModel bookmarks = model.getBookmarks();
        assertEquals("The Storm", bookmarks.getBookmark(0).name);
        assertEquals("Landfall", bookmarks.getBookmark(1).name);
        assertNull(bookmarks.getBookmark(2));
        bookmarks.goBookmark(1);
        // 8256 is where the Chapter Three heading starts in that file.
        assertEquals(8256, model.getCurrentLoc());
        assertTrue(model.getText().startsWith("Chapter Three"));
    }
}
