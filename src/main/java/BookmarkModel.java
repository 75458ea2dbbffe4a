import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.CharacterIterator;
import java.util.Observable;
import java.util.Vector;

/**
 * The model for a bookmark file.
 *
 * <p>bookmarks contains a <code>Vector</code> of <code>Bookmark</code>, one
 * per bookmark.<br>
 * checkpoint contains the location of the user when the bookmarks were last saved.
 */
class BookmarkModel extends Observable implements Serializable {

        /**
         * Transient: the reading model is not written to the .bmk file, so it must be set again
         * through setDocReaderModel after loading.
         */
        private transient DocReaderModel docReaderModel;
        private File file;
        private Vector bookmarks;
        private int checkpoint;
	private boolean scanned;
	// stores all doc records length, to speed up index based retrieval
        private int[] recordLengths;

        static final long serialVersionUID = 1L;

        public BookmarkModel(File file) {
                this.file = file;
                this.bookmarks = new Vector();
                this.checkpoint = 0;
		this.scanned = false;
        }

        public void setDocReaderModel(DocReaderModel m) {
                this.docReaderModel = m;
        }

        /**
         * Adds a bookmark at the current location.
         *
         */
        public void addBookmark(String anchor) {
                // Needs docReaderModel to have been set, or this throws a NullPointerException.
                bookmarks.addElement(new Bookmark(anchor, docReaderModel.getCurrentLoc()));
                setChanged();
                notifyObservers();
        }

	public void setRecordLengths(int[] recordLengths) {
		this.recordLengths = recordLengths;
	}

	public int[] getRecordLengths() {
		return recordLengths;
	}


        /**
         * Deletes a bookmark.
         */
        public void deleteBookmark(int i) {
                // An index out of range is ignored and observers are not notified.
                try {
                        bookmarks.removeElementAt(i);
                        setChanged();
                        notifyObservers();
                } catch (ArrayIndexOutOfBoundsException e) {
                        // do nothing
                }
        }

        /**
         * Returns null when i is out of range.
         */
        public Bookmark getBookmark(int i) {
                Bookmark bookmark = null;
                try {
                        bookmark = (Bookmark)bookmarks.elementAt(i);
                } catch (ArrayIndexOutOfBoundsException e) {
                        // do nothing
                }
                return bookmark;
        }

        /** Moves to the saved checkpoint location. */
        public void goCheckpoint() {
                docReaderModel.setCurrentLoc(checkpoint);
        }

        /** Moves to the given bookmark. */
        public void goBookmark(int i) {
                Bookmark bookmark = null;
                try {
                        bookmark = (Bookmark)bookmarks.elementAt(i);
                } catch (ArrayIndexOutOfBoundsException e) {
                        return;
                }
                docReaderModel.setCurrentLoc(bookmark.offset);
        }

        public void update() {
                setChanged();
                notifyObservers();
        }

        /**
         * Records the current location as the checkpoint before writing, so goCheckpoint returns
         * here after a reload. Returns false on an I/O failure.
         */
        public boolean save() {
		try {

			checkpoint = docReaderModel.getCurrentLoc();

			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(this);
			o.flush();
			o.close();
			return true;
		} catch (IOException iox) {
			System.out.println("Oops: " + iox.toString());
		}

		return false;
        }

	public boolean scanned() { return scanned; }

	/**
	* Tries to find illustrated chapter bookmarks in document
	*/
	public void scan(DocIterator reader) {
		
		// Bookmark records stored in the PRC file take precedence over scanning the text for tags.
		if (scanCreatedBookmarks(reader)) return;

		int bookmarklen = 0;
		char next;
		// skip trailing whitespace backwards from the end, looking for a '>' mark
		for (next = reader.last();
			next != '>' && 
			Character.isWhitespace(next) && 
			bookmarklen < 80 &&
			reader.getIndex() > reader.getBeginIndex(); 
			next = reader.previous()) { bookmarklen++; }

		if (next != '>') return;

		bookmarklen = 0;
		StringBuffer sbindex = new StringBuffer();
		
		// Collects the tag text between the final '<' and '>', reading backwards, so each
		// character is inserted at the front. Gives up after 80 characters.
		for(	next = reader.previous();
			next != '<' &&
			bookmarklen < 80 &&
			next != CharacterIterator.DONE;
			next = reader.previous()) {

			sbindex.insert(0, next);
			bookmarklen++;

		}

		if (next != '<' || next == CharacterIterator.DONE) return;

		int bookmarkcount = 0;
		// Position just after the closing tag. Matches found at or beyond it are the tag itself,
		// so the search stops there.
		int lastChar = reader.getIndex() + 1;

		String index = sbindex.toString();

		docReaderModel.goTop();

		// At most 50 bookmarks are created; each match starts one.
		while (	docReaderModel.seek(index, false) &&
			docReaderModel.getCurrentLoc() < lastChar &&
			bookmarkcount < 50) {

				bookmarkcount++;
				// Moves the view to the index the iterator holds after the seek.
				docReaderModel.setCurrentLoc(reader.getIndex());
				String contents = docReaderModel.getText();
				int bookmarklength = 0;

				// The bookmark label runs to the end of the line, capped at 80 characters, with
				// the tag prefix cut off.
				while(bookmarklength < 80 && 
					bookmarklength < contents.length() &&
					contents.charAt(bookmarklength) != '\n') {
					bookmarklength++;
				}
				addBookmark(contents.substring(index.length(), bookmarklength));
				// Moves down one line so the next seek does not find the same match again.
				docReaderModel.lineDown();
		}

		docReaderModel.goTop();
		scanned = true;

	}
	
	/**
	 * Reads bookmarks stored as extra records after the text records: a name of up to 16 bytes
	 * ending at a 0 byte, then a 4-byte offset. Needs at least one extra record; PRC record 0
	 * holds the Doc header.
	 */
	private boolean scanCreatedBookmarks(DocIterator iter) {
		
		StringBuffer sb = new StringBuffer();
		byte[] b = new byte[18];

		int numTextRecs = iter.getNumTextRecs();
		int numPRCRecs = iter.getNumPRCRecs();
		int bookmarkOffset;

		RandomAccessFile raf = iter.getDocFile();
		
		// If some records have been created for 
		// bookmarking purposes in the PRC file
		//
		if ((numPRCRecs - numTextRecs) < 2) return false;

		try {

		for (int i = numTextRecs; i < (numPRCRecs-1); i++) {
			sb.setLength(0);
			// the record list entry of PRC record i + 1, 8 bytes each from byte 78
			raf.seek(86 + (8 * i));
			
			raf.seek(raf.readInt());

			raf.readFully(b,0,16);
			for (int j=0; j < 16; j++) {
				if (b[j] == 0x00) break;
				sb.append((char)(b[j] & 0xFF));
			}
			
			bookmarkOffset = raf.readInt();
			bookmarks.addElement(new Bookmark(sb.toString(), bookmarkOffset));
		
		}

		} catch (IOException iox) { return false;}

		scanned = true;
		return true;

	}
	
}
