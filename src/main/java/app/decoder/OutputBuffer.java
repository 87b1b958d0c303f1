package app.decoder;

/**
 * Output of a decoder, stamped with its time. Flag 4 marks the end of the stream.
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
        return (flags & 4) == 4;
    }

    public void clear() {
        flags = 0;
    }
}
