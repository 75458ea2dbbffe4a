import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The Doc header held in record 0, read from the file pointer on.
 */
public class DocHeader {

    /** 1: none, 2: compressed. */
    private int compression;
    /** number of text records. */
    private int numRecs;
    /** largest text record, uncompressed. */
    private int recSize;

    public DocHeader(RandomAccessFile raf) throws IOException {
        compression = raf.readUnsignedShort();
        // Bytes 2 to 7 of the header are not used here, so the record count is read at offset 8.
        raf.skipBytes(6);
        numRecs = raf.readUnsignedShort();
        recSize = raf.readUnsignedShort();
    }

    /**
     * Any value but 2 is read as plain text.
     */
    public boolean isCompressed() { return compression == 2; }

    public int getNumRecs() { return numRecs; }

    public int getRecSize() { return recSize; }
}
