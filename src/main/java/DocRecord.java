import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A reusable buffer holding the text of one doc record.
 */
public class DocRecord {

    private RandomAccessFile raf;
    private int recSize;
    private int numPRCRecs;
    private boolean compressed;
    /** the text record held, -1 before the first read. */
    private int recordNumber = -1;
    private String text = "";

    public DocRecord(RandomAccessFile raf, int recSize, int numRecs, int numPRCRecs, boolean compressed) {
        this.raf = raf;
        this.recSize = recSize;
        this.numPRCRecs = numPRCRecs;
        this.compressed = compressed;
    }

    /**
     * Loads text record i, that is PRC record i + 1. It runs to the next
     * record's offset, or for the last PRC record to the end of the file.
     */
    public void read(int i) throws IOException {
        // The record list starts at 78, with one 8-byte entry per record and its offset first. PRC
        // record i + 1 is at 78 + 8 * (i + 1) = 86 + 8i, and record i + 2 is at 94 + 8i.
        raf.seek(86 + (8 * i));
        int start = raf.readInt();
        int end;
        // Only when record i + 2 exists. Otherwise the text runs to the end of the file.
        if (i + 2 < numPRCRecs) {
            raf.seek(94 + (8 * i));
            end = raf.readInt();
        } else {
            end = (int) raf.length();
        }

        byte[] data = new byte[end - start];
        raf.seek(start);
        raf.readFully(data);
        // In ISO-8859-1 each byte becomes one char of the same value.
        text = compressed ? decompress(data, recSize) : new String(data, "ISO-8859-1");
        recordNumber = i;
    }

    /** Decodes a compressed record, see the rules in docformat.md. */
    static String decompress(byte[] data, int recSize) {
        StringBuffer sb = new StringBuffer(recSize);
        int i = 0;
        while (i < data.length) {
            // Masked so that bytes from 0x80 up compare as unsigned values.
            int b = data[i++] & 0xFF;
            if (b >= 0x01 && b <= 0x08) {
                // the next b bytes as they are
                for (int n = 0; n < b; n++)
                    sb.append((char) (data[i++] & 0xFF));
            } else if (b < 0x80) {
                // 0x00 and 0x09 to 0x7F stand for themselves.
                sb.append((char) b);
            } else if (b < 0xC0) {
                // distance back and length, copied one at a time as they may overlap
                int pair = ((b << 8) | (data[i++] & 0xFF)) & 0x3FFF;
                int distance = pair >> 3;
                int length = (pair & 0x07) + 3;
                for (int n = 0; n < length; n++)
                    sb.append(sb.charAt(sb.length() - distance));
            } else {
                // 0xC1 gives a space, then 0x41, 'A'.
                sb.append(' ');
                sb.append((char) (b ^ 0x80));
            }
        }
        return sb.toString();
    }

    public String getText() { return text; }

    public int textLength() { return text.length(); }

    public int recordNumber() { return recordNumber; }
}
