package app.decoder;

import androidx.media3.common.C;

/**
 * A decoder buffer stamped with its time. C.BUFFER_FLAG_END_OF_STREAM marks the end of the stream.
 */
public abstract class Buffer {
    public long timeUs;
    private int flags;

    public final void addFlag(int flag) {
        flags |= flag;
    }

    public final boolean isEndOfStream() {
        return (flags & C.BUFFER_FLAG_END_OF_STREAM) == C.BUFFER_FLAG_END_OF_STREAM;
    }

    public void clear() {
        flags = 0;
    }
}
