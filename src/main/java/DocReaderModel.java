import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Observable;

/**
 * The page model: the open document, the current location and the page of
 * text laid out from there for the view's bounds. DocReader opens the first
 * document on the main thread while the window already handles events, so
 * what moves is synchronized.
 */
public class DocReaderModel extends Observable {

    /** the view's bounds: width in columns, height in rows. */
    private Dimension bounds;
    /** the open document, null while none is. */
    private DocIterator iterator;
    /** location of the page's first character. */
    private int currentLoc;
    /** location after the page's last character. */
    private int pageEnd;
    /** the page's text. */
    private String text = "";

    public DocReaderModel(Dimension bounds) {
        this.bounds = bounds;
    }

    /**
     * Opens a document, finds its chapters the first time and resumes at
     * its checkpoint. On failure the document already open stays.
     */
    public synchronized void open(String fileName) {
        try {
            // The constructor throws before iterator is set, so a file that fails to open leaves
            // the current document.
            DocIterator doc = new DocIterator(new File(fileName));
            // Set before the bookmarks are scanned and resumed, so any page they lay out is of the
            // new document.
            iterator = doc;
            BookmarkModel bookmarks = doc.getBookmarks();
            bookmarks.setDocReaderModel(this);
            if (!bookmarks.scanned())
                bookmarks.scan(doc);
            bookmarks.goCheckpoint();
        } catch (IOException iox) {
            // The failure is only printed, and the caller is not told.
            System.out.println("Oops: " + iox.toString());
        }
    }

    public boolean isValid() { return iterator != null; }

    public BookmarkModel getBookmarks() {
        return isValid() ? iterator.getBookmarks() : null;
    }

    /**
     * Call only while isValid(); iterator is not checked for null here.
     */
    public String getTitle() { return iterator.getTitle(); }

    /**
     * Lays out the page from the current location, then leaves the iterator
     * there and notifies the observers.
     */
    public synchronized void loadPage() {
        if (!isValid())
            return;
        StringBuffer page = new StringBuffer();
        int loc = currentLoc;
        // Stops after bounds.height rows or at the end of the text, whichever comes first.
        for (int row = 0; row < bounds.height && loc < getEndLoc(); row++) {
            int end = lineEnd(loc);
            for (char c = iterator.setIndex(loc); loc < end; loc++, c = iterator.next())
                page.append(c);
            // A wrapped line gets a newline, so each row of the layout shows as its own row in the
            // text area.
            if (page.charAt(page.length() - 1) != '\n')
                page.append('\n');
        }
        pageEnd = loc;
        text = page.toString();
        // Skipped when the page starts at or past the end of the text.
        if (currentLoc < getEndLoc())
            iterator.setIndex(currentLoc);
        setChanged();
        notifyObservers();
    }

    /**
     * @return the location after the line starting at start: after its
     * newline, or wrapped at the column width, after a space if it has one.
     */
    private int lineEnd(int start) {
        int loc = start;
        int wrap = start;
        // Reads at most bounds.width characters. With a width of 30, "Chapter One: Departure\n"
        // ends at its newline, at 23.
        for (char c = iterator.setIndex(start); loc < getEndLoc() && loc - start < bounds.width; c = iterator.next()) {
            loc++;
            if (c == '\n')
                return loc;
            if (c == ' ')
                wrap = loc;
        }
        // With no space within the width, the line breaks hard at the width. A line wrapped at a
        // space keeps the space at its end.
        return (loc == getEndLoc() || wrap == start) ? loc : wrap;
    }

    /** @return the start of the line before loc, or 0. */
    private int lineStart(int loc) {
        if (loc <= 0)
            return 0;
        int line = loc - 1;
        // Walks back to the start of the paragraph, just after the previous newline.
        while (line > 0 && iterator.setIndex(line - 1) != '\n')
            line--;
        // Wraps forward from there to the last line that starts before loc.
        for (int end = lineEnd(line); end < loc; end = lineEnd(line))
            line = end;
        return line;
    }

    /** @return the location n lines before loc, stopping at 0. */
    private int linesBack(int loc, int n) {
        for (int i = 0; i < n; i++)
            loc = lineStart(loc);
        return loc;
    }

    /** Moves to loc where it is inside the text. */
    private void moveTo(int loc) {
        // A move to or past the end is ignored, so pageDown and lineDown on the last page stay
        // put.
        if (loc < getEndLoc())
            setCurrentLoc(loc);
    }

    public synchronized void lineDown() {
        if (isValid())
            moveTo(lineEnd(currentLoc));
    }

    public synchronized void pageDown() {
        if (isValid())
            moveTo(pageEnd);
    }

    public synchronized void lineUp() {
        if (isValid())
            setCurrentLoc(linesBack(currentLoc, 1));
    }

    public synchronized void pageUp() {
        if (isValid())
            setCurrentLoc(linesBack(currentLoc, bounds.height));
    }

    public synchronized void goTop() {
        // No isValid check is needed, because loadPage returns when no document is open.
        setCurrentLoc(0);
    }

    public synchronized void goBottom() {
        if (isValid())
            setCurrentLoc(linesBack(getEndLoc(), bounds.height));
    }

    /**
     * Searches forward from the current location, its character included.
     * Found, the page starts at the match and the iterator is left on it.
     *
     * @return whether the text was found.
     */
    public synchronized boolean seek(String s, boolean ignoreCase) {
        // The match may start at the current location and must end within the text. Repeating a
        // seek after a match finds the same place.
        for (int loc = currentLoc; loc + s.length() <= getEndLoc(); loc++) {
            int i = 0;
            for (char c = iterator.setIndex(loc); i < s.length() && same(c, s.charAt(i), ignoreCase); c = iterator.next())
                i++;
            if (i == s.length()) {
                setCurrentLoc(loc);
                return true;
            }
        }
        return false;
    }

    private static boolean same(char a, char b, boolean ignoreCase) {
        // Case is compared one character at a time, and only when ignoreCase is set.
        return a == b || (ignoreCase && Character.toLowerCase(a) == Character.toLowerCase(b));
    }

    public int getCurrentLoc() { return currentLoc; }

    public synchronized void setCurrentLoc(int loc) {
        // Every move lays out the page again and notifies the observers.
        currentLoc = loc;
        loadPage();
    }

    /** @return the length of the text. */
    public int getEndLoc() { return iterator.getEndIndex(); }

    public int getPageLength() { return pageEnd - currentLoc; }

    public String getText() { return text; }
}
