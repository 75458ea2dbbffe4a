/*
 * Checks the page model on its own against copies of the sample files in a JUnit temporary folder,
 * so bookmark files written beside them land there and not in the resources. The tests cover
 * layout and movement, forward search, a failed open that keeps the current document and holds no
 * files, and bookmarks saved and restored on reopening. isOpen reads this process's descriptors
 * under /proc, so that check needs Linux.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocReaderModelTest {

    @TempDir
    Path dir;

    /** Opens a copy of a test file, so that a .bmk can be written beside it. */
    DocReaderModel open(String name, String as, Dimension bounds) throws Exception {
        Path copy = dir.resolve(as);
        // Copies only once per test, so a second open under the same name sees the same file and
        // any .bmk saved beside it.
        if (!Files.exists(copy))
            Files.copy(Path.of("src/test/resources", name), copy);
        DocReaderModel model = new DocReaderModel(bounds);
        model.open(copy.toString());
        return model;
    }

    /** @return whether this process holds the file open. */
    static boolean isOpen(Path file) throws Exception {
        // Each descriptor entry is a link; its canonical path is the file it refers to, and
        // exists() skips links whose target is gone.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.exists() && fd.getCanonicalPath().equals(file.toRealPath().toString()))
                return true;
        return false;
    }

    @Test
    void pageIsLaidOutInRowsAndColumns() throws Exception {
        DocReaderModel model = open("sea.pdb", "sea.pdb", new Dimension(30, 6));
        // The limit -1 keeps the empty string after the last newline, so six rows that each end in
        // a newline split into seven parts.
        String[] lines = model.getText().split("\n", -1);
        assertEquals(7, lines.length);
        assertEquals("Chapter One: Departure", lines[0]);
        assertEquals("", lines[1]);
        for (String line : lines)
            assertTrue(line.length() <= 30, line);

        model.pageUp();
        assertEquals(0, model.getCurrentLoc());
        model.goBottom();
        // The last page ends on the closing tag line.
        assertTrue(model.getText().endsWith("<Chapter>\n"));
        model.pageDown();
        // At the bottom, neither move may leave the page short of the text's end.
        model.lineDown();
        assertEquals(model.getEndLoc(), model.getCurrentLoc() + model.getPageLength());
    }

    @Test
    void seekFindsForwardWithOrWithoutCase() throws Exception {
        DocReaderModel model = open("sea.pdb", "sea.pdb", new Dimension(40, 5));
        model.setCurrentLoc(4000);
        assertTrue(model.seek("Chapter", false));
        assertEquals(4110, model.getCurrentLoc());
        assertTrue(model.getText().startsWith("Chapter Two"));
        // seek matches at the current character, so a second search stays on the same match.
        assertTrue(model.seek("Chapter", false));
        assertEquals(4110, model.getCurrentLoc());

        assertFalse(model.seek("SEA", false));
        assertFalse(model.seek("kraken", true));
        // Failed searches leave the location unchanged.
        assertEquals(4110, model.getCurrentLoc());
        assertTrue(model.seek("SEA", true));
        assertTrue(model.getText().toLowerCase().startsWith("sea"));
    }

    @Test
    void failedOpenKeepsTheDocument() throws Exception {
        DocReaderModel model = new DocReaderModel(new Dimension(40, 5));
        model.open(dir.resolve("missing.pdb").toString());
        assertFalse(model.isValid());
        assertNull(model.getBookmarks());
        model.pageDown();

        // A file of 100 x characters that opening must reject, and a sea.bmk holding no bookmarks
        // that opening sea.pdb must survive.
        Files.writeString(dir.resolve("notes.pdb"), "x".repeat(100));
        Files.writeString(dir.resolve("sea.bmk"), "not bookmarks");
        model = open("sea.pdb", "sea.pdb", new Dimension(40, 5));
        model.setCurrentLoc(300);
        model.open(dir.resolve("notes.pdb").toString());
        assertEquals("Sea Story", model.getTitle());
        assertEquals(300, model.getCurrentLoc());
        // Neither rejected file may stay open, while the document in use must.
        assertFalse(isOpen(dir.resolve("notes.pdb")));
        assertFalse(isOpen(dir.resolve("sea.bmk")));
        assertTrue(isOpen(dir.resolve("sea.pdb")));
    }

    @Test
    void savedBookmarksResumeOnReopen() throws Exception {
        DocReaderModel model = open("sea.pdb", "sea.doc", new Dimension(40, 5));
        model.setCurrentLoc(5000);
        model.getBookmarks().addBookmark("mine");
        assertTrue(model.getBookmarks().save());
        // For sea.doc the bookmark file is sea.doc.bmk, while for sea.pdb below it is sea.bmk.
        assertTrue(Files.exists(dir.resolve("sea.doc.bmk")));

        DocReaderModel again = open("sea.pdb", "sea.doc", new Dimension(40, 5));
        // Reopening resumes at the saved location, and the added bookmark follows the three
        // chapters as bookmark 3 with offset 5000.
        assertEquals(5000, again.getCurrentLoc());
        BookmarkModel bookmarks = again.getBookmarks();
        assertEquals(4, bookmarks.getRecordLengths().length);
        assertEquals("mine", bookmarks.getBookmark(3).name);
        assertEquals(5000, bookmarks.getBookmark(3).offset);
        assertNull(bookmarks.getBookmark(4));

        DocReaderModel pdb = open("sea.pdb", "sea.pdb", new Dimension(40, 5));
        pdb.getBookmarks().save();
        assertTrue(Files.exists(dir.resolve("sea.bmk")));
    }
}
