import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.text.CharacterIterator;
import org.junit.jupiter.api.Test;

class DocRecordTest {

    static String readAll(DocIterator it) {
        StringBuffer sb = new StringBuffer();
        for (char c = it.first(); c != CharacterIterator.DONE; c = it.next())
            sb.append(c);
        return sb.toString();
    }

    @Test
    void decompressFollowsEachRule() {
        byte[] data = { 'a', 'b', 'c', (byte) 0x80, 0x1A, (byte) 0xC1, 0x02, (byte) 0x85, 0x00, 0x00, 0x7F };
        // literals, a copy 3 back of 5 overlapping itself, space + 'A', 2 raw bytes, byte 0, 0x7F
        assertEquals("abcabcab A\u0085\u0000\u0000\u007F", DocRecord.decompress(data, 4096));
    }

    @Test
    void compressedAndPlainFilesReadTheSameTextAcrossRecords() throws Exception {
        DocIterator compressed = new DocIterator(new File("src/test/resources/sea.pdb"));
        DocIterator plain = new DocIterator(new File("src/test/resources/sea-plain.pdb"));
        String text = readAll(plain);
        assertEquals(12710, text.length());
        assertEquals(4, compressed.getNumRecords());
        assertEquals(text, readAll(compressed));
        assertEquals("Sea Story", compressed.getTitle());
        // random access back and forth over record boundaries
        for (int i : new int[] { 4096, 4095, 8192, 12709, 0, 4096 })
            assertEquals(text.charAt(i), compressed.setIndex(i));
        assertEquals(text.charAt(4095), compressed.previous());
    }
}
