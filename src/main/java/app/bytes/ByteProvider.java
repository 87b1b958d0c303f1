package app.bytes;

/**
 * Holds the bytes it is given; subclasses say what empty bytes are.
 */
abstract class ByteProvider {
    protected final byte[] bytes;

    ByteProvider(final byte[] bs) {
        this.bytes = bs;
    }

    protected abstract byte[] emptyBytes();
}
