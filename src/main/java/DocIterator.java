import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.text.CharacterIterator;

/**
 * CharacterIterator for sequential access of .PRC and Palm .DOC files.
 *
 */
public class DocIterator implements CharacterIterator {

    /** bookmarks file. */
    private BookmarkModel bookmarks;
    /** absolute position in the book (current loc = index). */
    private int index;
    /** relative position in current record. */
    private int currentOffset;
    /** PRC title. */
    private String title;
    /** text of the current record. */
    private String text;
    /** is this PRC/DOC compressed ? */
    private boolean compressed;
    /** the length of the file after decompression. */
    private long textLength;
    /** number of text records */
    private int numRecs;
    /** number of PRC records */
    private int numPRCRecs;
    /** max size of a record. */
    private int recSize;
    /** where in the PRC is the first text record. */
    private int firstRecLoc;
    /** the PRC file on disk. */
    private File file;
    /** for creating new DocRecords. */
    private RandomAccessFile raf;
    /** a mutable and reloadable doc record. */
    private DocRecord docRecord;
    /** another, for faster iteration of char sequences which are larger
    than one record's text size. */
    private DocRecord otherRecord;
 
    /** stores all doc records length, to speed up index based retrieval. */
    private int[] recordLengths;

    /**
     * Constructor.
     *
     * <p>Do the following:<ol>
     * <li>Read PRC header
     * <li>Read DOC header
     * <li>Load bookmark file
     * <li>Fetch text (uncompressed) length and set iterator index to zero
     * <li>Read first and second doc records
     * </ol>
     *
     * @param file is a <code>File</code> pointing to the .PRC or .DOC file to
     * be opened.
     *
     * @exception <code>IOException</code> is thrown if the
     * <code>file</code> passed does not point to a valid .PRC of or .DOC file.
     */
    public DocIterator(File file) throws IOException {

        // save PRC file
        this.file = file;
        // open PRC file
        raf = new RandomAccessFile(file, "r");
        try {

        // read PRC header
        PRCHeader prc = new PRCHeader(raf);
        // Rejects files whose PRC header is not a Doc type, so later header reads can rely on the
        // layout.
        if (!prc.isDocFile())
            throw new IOException("Not a Doc file");


        // get PRC record info
        this.numPRCRecs = prc.getNumRecs();

        // read .DOC header
        int begRecPtr = raf.readInt();
        raf.seek(begRecPtr);
        DocHeader doc = new DocHeader(raf);

        // copy some info from the .PRC & .DOC header
        this.title = prc.getTitle();
        this.compressed = doc.isCompressed();
        this.numRecs = doc.getNumRecs();
        this.recSize = doc.getRecSize();

        // initialize doc pointers
        this.index = 0;
        this.textLength = 0;

        // create the records. one is used to read and cache, the other
        // for fast access of appended records
        docRecord = new DocRecord(raf, recSize, numRecs, numPRCRecs, compressed);

        // load bookmarks and do allow imported files with no info (e.g. .txt)
        // or broken .bmk files
        if (loadBookmarks()) {

                // take the doc record lengths stored in the bookmarks file
		this.recordLengths = bookmarks.getRecordLengths();
		// Trusts the cached lengths; the cache must hold at least numRecs entries or this throws.
		for (int i=0; i<numRecs; i++)  textLength += recordLengths[i];

	} else {

		// Decompresses every record once only to measure it; this is the slow path when no .bmk
		// file exists.
		recordLengths = new int[numRecs];
                // no valid bookmarks file: read every record to get its length
		for (int i=0; i<numRecs; i++) {
			docRecord.read(i);
			recordLengths[i] = docRecord.textLength();
			textLength += recordLengths[i];
		}

		// set the records lengths array propertie
		bookmarks.setRecordLengths(recordLengths);
        }


        currentOffset = 0;

        // read the first (or second, if any) record
        docRecord.read(0);
        this.otherRecord = new DocRecord(raf, recSize, numRecs, numPRCRecs, compressed);
        // Preloads record 1 into the second buffer so that moving forward across the first
        // boundary needs no disk read.
        otherRecord.read((numRecs > 1 ? 1 : 0));
        } catch (IOException | RuntimeException e) {
            // a file that fails to open is not left open
            raf.close();
            throw e;
        }
    }

    /**
     * Returns th title (stored in PRC) of the document accessed by this
     * iterator.
     *
     * @return A <code>String<code>.
     */
    public String getTitle() { return title; }
    
    /**
     * Returns the number of records in the original, uncompressed text.
     *
     * @returns number of records
     */
    public int getNumRecords() { return numRecs; }


    /**
     * Sets the iterator to the first char and returns it.
     *
     * @return the first character.
     *
     * @see CharacterIterator#first
     */
    public final char first() {
        setIndex(getBeginIndex());
        return current();
    }

    /**
     * Sets the iterator to the last char and returns it.
     *
     * @return the last character.
     *
     * @see CharacterIterator#last
     */
    public final char last() {
        // On empty text this asks for index -1, which setIndex rejects with
        // IllegalArgumentException.
        setIndex(getEndIndex() - 1);
        return current();
    }

    /**
     * Gets the character at the current position (as returned
     * by getIndex()).
     *
     * @return the character at the current position or DONE if the
     * current position is off the end of the text.
     *
     * @see CharacterIterator#current
     */
    public final char current() {
        if (index < getBeginIndex() || index > getEndIndex() - 1)
            return CharacterIterator.DONE;
        return this.text.charAt(currentOffset);
    }

    /**
     * Increments the iterator (sequential access) and returns the character
     * at the new position.
     *
     * @return the character at the new position or DONE if the
     * current position is off the end of the text.
     *
     * @see CharacterIterator#next
     */
    public final char next() {
        // Past the end the index is left at getEndIndex and DONE is returned, as CharacterIterator
        // requires.
        if (index + 1 >= getEndIndex()) {
            index = getEndIndex();
            return CharacterIterator.DONE;
        } else {
            setIndex(index + 1);
            return current();
        }
    }


    /**
     * Decrements the iterator (sequential access) and returns the character
     * at the new position.
     *
     * @return the character at the new position or DONE if the
     * current position is off the end of the text.
     *
     * @see CharacterIterator#previous
     */
    public final char previous() {
        // Unlike next, stepping before the start leaves the index at 0 and not at -1.
        if (index - 1 < getBeginIndex()) {
            index = getBeginIndex();
            return CharacterIterator.DONE;
        } else {
            setIndex(index - 1);
            return current();
        }
    }

    /**
     * Main method of the iterator. Sets the position of the character to
     * return to the passed index and returns the corresponding character.
     *
     * <p>The corresponding doc record is looked up in the offsets array.
     * If the corresponding record has already been loaded to memory
     * (e.g. as the current record or next record) this id done.
     * Else, it is read from the doc file.
     *
     * @param position position in text taken from 0 to ...
     * @return the character at the position.
     *
     * @exceptions IllegalArgumentException if index < getBeginIndex() or
     * about index > getEndIndex() - 1
     *
     * @see CharacterIterator#setIndex
     */
    public final char setIndex(int position) {
        if (position < getBeginIndex() || position > getEndIndex() - 1)
            throw new IllegalArgumentException();

	try {

	int idx = 0;
	int tmpRecLength = 0;
	
	// find record of char at position
	// will start from the beginning of the file.
	while (position > (tmpRecLength - 1)) {
		tmpRecLength += recordLengths[idx];
		idx++;
	}

	goRecord(idx-1);
	this.index = position;
	this.currentOffset = position - (tmpRecLength-recordLengths[idx-1]);

        } catch (IOException e) {
            System.out.println("Caught Exception: " + e);
            e.printStackTrace();
        }

        return current();

    }

    /**
     * Returns the start index of the text.
     *
     * @return the index at which the text starts.
     *
     * @see CharacterIterator#getBeginIndex
     */
    public final int getBeginIndex() {
        //Begin index relative to which getIndex and other methods work, that is 0
        return 0;
    }

    /**
     * Returns the end index of the text.  This index is the index of the first
     * character following the end of the text.
     *
     * @return the index after the last character in the text.
     *
     * @see CharacterIterator#getEndIndex
     */
    public final int getEndIndex() {
        // end index relative to which getIndex and other methods work
        // always defines the number of chars (and not index of a char...)
        return (int) textLength;
    }

    /**
     * Returns the current index.
     *
     * @return the current index.
     *
     * @see CharacterIterator#getIndex
     */
    public final int getIndex() {
        return this.index;
    }

    /**
     * Create a copy of this iterator.
     * This creates a new iterator and must thus reopen the
     * file. Thus, we clone its index.
     *
     * @return A copy of this.
     *
     * @see Object#clone()
     */
    public final Object clone() {
        System.out.println("Cloned !");
        try {
            // Reopens the file, which reloads bookmarks and record lengths, then copies only the
            // position.
            DocIterator cloned = new DocIterator(file);
            cloned.setIndex(getIndex());
            return cloned;
        } catch (IOException e) {
            System.out.println("Caught Exception: " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the specified record.
     */
    public void goRecord(int i) throws IOException {
        // Two buffers: a hit in the other one only swaps them. A miss reuses the older buffer, so
        // the current record stays cached for the next move back.
        if (docRecord.recordNumber() != i) {
            if (otherRecord.recordNumber() == i) {
                // maybe it's in the other record
                DocRecord tmp = docRecord;
                docRecord = otherRecord;
                otherRecord = tmp;
            } else {
                // then hit the disk & record the record
                DocRecord tmp = docRecord;
                docRecord = otherRecord;
                otherRecord = tmp;
                docRecord.read(i);
            }
        }
        this.text = docRecord.getText();
    }

    /** @return the document bookmarks associated. */
    public BookmarkModel getBookmarks() {
        return bookmarks;
    }

    /** @return the underlying handler to the document file. */
    public RandomAccessFile getDocFile() {
        return raf;
    }

    /** @return the number of records of the text (without bookmarking records). */
    public int getNumTextRecs() {
        return numRecs;
    }

    /** @return the total number of records including bookmarking records. */
    public int getNumPRCRecs() {
        return numPRCRecs;
    }

    /** @return whether the text is compressed or not. */
    public boolean isCompressed() {
	return compressed;
    }
    

    /**
     * Loads the bookmarks corresponding to the PRC file accessed.
     */
    private boolean loadBookmarks() {
        //Read bookmarks in
        String bookmarkFile = file.getAbsolutePath();
        StringBuffer bmk = new StringBuffer(bookmarkFile);
        // For .prc or .pdb the last three letters become "bmk"; any other name gets ".bmk"
        // appended.
        if (bookmarkFile.endsWith(".prc") || bookmarkFile.endsWith(".pdb"))  {
           int i = bmk.length();
           bmk.setCharAt(--i, 'k');
           bmk.setCharAt(--i, 'm');
           bmk.setCharAt(--i, 'b');
        } else  {
           bmk.append(".bmk");
        }
        // bmk is now the bookmark file name
        try (FileInputStream fis = new FileInputStream(bmk.toString())) {
            ObjectInputStream o = new ObjectInputStream(fis);
            // Only the listed classes may be deserialized; anything else in the .bmk file is
            // rejected.
            o.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "BookmarkModel;Bookmark;java.io.File;java.util.Vector;"
                    + "java.lang.Object;java.lang.String;java.lang.Number;java.lang.Integer;!*"));
            //Switch the loaded bookmarks in
            this.bookmarks = (BookmarkModel)o.readObject();
            o.close();
        } catch (Exception e) {
            // On any failure, such as a missing or unreadable file, an empty model is created
            // under the same name, so a later save writes a fresh file.
            this.bookmarks = new BookmarkModel(new File(bmk.toString()));
	    return false;
        }

	return true;

    }

}
