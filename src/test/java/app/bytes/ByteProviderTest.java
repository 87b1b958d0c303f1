/*
 * Checks that EmptyBytesProvider and EmptyBytesSource each return a zero-length array from
 * emptyBytes.
 */
package app.bytes;

import static org.junit.Assert.*;

import org.junit.Test;

public class ByteProviderTest {
    @Test
    public void bothProvidersGiveEmptyBytes() {
        assertEquals(0, new EmptyBytesProvider(new byte[0]).emptyBytes().length);
        assertEquals(0, new EmptyBytesSource(new byte[0]).emptyBytes().length);
    }
}
