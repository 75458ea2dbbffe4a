import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The 78-byte PDB header at the start of a .PRC or .DOC file.
 *
 * <p>Reading it leaves the file pointer at the record list.
 */
public class PRCHeader {

    /** the database name, shown as the document title. */
    private String title;
    /** the database type, TEXt for a Doc. */
    private String type;
    /** number of records in the file. */
    private int numRecs;

    public PRCHeader(RandomAccessFile raf) throws IOException {
        byte[] name = new byte[32];
        byte[] typeBytes = new byte[4];
        raf.seek(0);
        raf.readFully(name);
        // The name is at 0 to 31, the type at 60 to 63, and the record count at 76 to 77. The
        // reads end at 78.
        raf.skipBytes(28);
        raf.readFully(typeBytes);
        raf.skipBytes(12);
        numRecs = raf.readUnsignedShort();

        int length = 0;
        // The name is padded with zero bytes. It ends at the first zero, or after all 32 bytes.
        while (length < name.length && name[length] != 0)
            length++;
        title = new String(name, 0, length, "ISO-8859-1");
        type = new String(typeBytes, "ISO-8859-1");
    }

    public String getTitle() { return title; }

    public int getNumRecs() { return numRecs; }

    public boolean isDocFile() { return type.equals("TEXt"); }
}
