import java.io.Serializable;

/**
 * A named place in the text. Only a String and an int, so that the .bmk
 * filter in DocIterator lets it through.
 */
class Bookmark implements Serializable {

    /**
     * Fixed so that bookmarks saved in a .bmk still read back after this class changes.
     */
    static final long serialVersionUID = 1L;

    String name;
    int offset;

    public Bookmark(String name, int offset) {
        this.name = name;
        this.offset = offset;
    }
}
