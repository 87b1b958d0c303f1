package app.decoder;

/**
 * Output of a decoder.
 */
public abstract class OutputBuffer extends Buffer {

    /**
     * Takes output buffers back when they are released.
     */
    public interface Owner {
        void releaseOutputBuffer(OutputBuffer outputBuffer);
    }
}
