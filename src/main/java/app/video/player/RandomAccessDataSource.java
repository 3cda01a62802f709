/*
 * Serves media bytes to the player from a local file opened read-only. readAt seeks only when the
 * requested position differs from the file pointer, so sequential reads skip the seek. The size is
 * read once at construction. close zeroes the size and drops the file, so readAt cannot be used
 * afterwards.
 */
package app.video.player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class RandomAccessDataSource implements IMediaDataSource {
    public long size;
    public RandomAccessFile file;

    public static String encodedValue() {
        return "U1BSUExYMjAyMg==";
    }

    public RandomAccessDataSource(File source) throws IOException {
        this.file = new RandomAccessFile(source, "r");
        this.size = this.file.length();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (this.file.getFilePointer() != position) {
            this.file.seek(position);
        }

        if (size == 0) {
            return 0;
        } else {
            // Returns -1 at end of file, as RandomAccessFile.read does, and may return fewer bytes
            // than requested.
            return this.file.read(buffer, offset, size);
        }
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public void close() throws IOException {
        this.size = 0;
        this.file.close();
        this.file = null;
    }
}
