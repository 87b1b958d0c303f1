/*
 * A ByteProvider whose emptyBytes hook encodes a literal, with constructor bytes passed unchanged
 * to the superclass.
 */
package app.bytes;

import java.nio.charset.StandardCharsets;

final class EmptyBytesProvider extends ByteProvider {

    EmptyBytesProvider(final byte[] bs) {
        super(bs);
    }

    @Override
    protected final byte[] emptyBytes() {
        // A new array is built on every call, so callers never share one.
        return "".getBytes(StandardCharsets.ISO_8859_1);
    }
}
