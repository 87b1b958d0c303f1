package app.decoder;

import androidx.media3.common.C;

/**
 * Output of a decoder, stamped with its time. C.BUFFER_FLAG_END_OF_STREAM marks the end of the
 * stream.
 */
public abstract class OutputBuffer {

    /**
     * Takes output buffers back when they are released.
     */
    public interface Owner {
        void releaseOutputBuffer(OutputBuffer outputBuffer);
    }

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
