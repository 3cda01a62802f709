/*
 * Reads a six-byte temporary file, holding the values 10 to 15, through RandomAccessDataSource.
 * The tests check the size, reads at a file position into a buffer offset, end of file and close.
 * Each test gets its own TemporaryFolder, so the fixed file name never clashes.
 */
package app.video.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomAccessDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RandomAccessDataSource open() throws Exception {
        File file = folder.newFile("media.bin");
        Files.write(file.toPath(), new byte[] {10, 11, 12, 13, 14, 15});
        return new RandomAccessDataSource(file);
    }

    @Test
    public void feedsTheFileToThePlayer() throws Exception {
        RandomAccessDataSource source = open();
        byte[] buffer = new byte[3];

        assertEquals(6, source.getSize());
        assertEquals(3, source.readAt(2, buffer, 0, 3));
        assertArrayEquals(new byte[] {12, 13, 14}, buffer);
        // After close the expected size is 0.
        source.close();
        assertEquals(0, source.getSize());
    }

    @Test
    public void readsAtTheBufferOffsetAndStopsAtTheEnd() throws Exception {
        RandomAccessDataSource source = open();
        byte[] buffer = new byte[4];

        // Reading from position 4 with room for 2 bytes fills buffer indices 2 and 3 with 14 and
        // 15. Indices 0 and 1 stay zero.
        assertEquals(2, source.readAt(4, buffer, 2, 2));
        assertArrayEquals(new byte[] {0, 0, 14, 15}, buffer);
        // Position 6 equals the file size, so the read returns -1.
        assertEquals(-1, source.readAt(6, buffer, 0, 4));
        // A zero-length read returns 0 and leaves the buffer as it was.
        assertEquals(0, source.readAt(0, buffer, 0, 0));
        assertArrayEquals(new byte[] {0, 0, 14, 15}, buffer);
        source.close();
    }
}
