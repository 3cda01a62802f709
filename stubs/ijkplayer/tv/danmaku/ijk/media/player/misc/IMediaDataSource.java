// Stand-in for ijkplayer's IMediaDataSource, which no registry here serves: just the members that
// app.video.player.RandomAccessDataSource overrides, so that the library builds and runs without
// the player. The real player calls these to read its media.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
