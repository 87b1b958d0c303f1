/*
 * Mirrors EmptyBytesProvider: bytes go straight to ByteProvider, and emptyBytes encodes a literal.
 */
package app.bytes;

import java.nio.charset.StandardCharsets;

final class EmptyBytesSource extends ByteProvider {

    EmptyBytesSource(final byte[] bs) {
        super(bs);
    }

    @Override
    protected final byte[] emptyBytes() {
        // The charset is fixed, so the result does not depend on platform defaults.
        return "".getBytes(StandardCharsets.ISO_8859_1);
    }
}
