/*
 * Checks that ProgressRequestBody passes on the wrapped body's content type and length. It reports
 * progress as bytes written so far over the total while writing a 20000-byte body into an
 * in-memory Buffer.
 */
package expo.modules.filesystem;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import org.junit.Test;

public class ProgressRequestBodyTest {
    private final RequestBody wrapped = RequestBody.create(new byte[20000], MediaType.get("text/plain"));

    @Test
    public void writingReportsBytesSoFarUpToTheTotal() throws Exception {
        List<String> calls = new ArrayList<>();
        Buffer out = new Buffer();
        new ProgressRequestBody(wrapped, (done, total) -> calls.add(done + "/" + total)).writeTo(out);
        assertEquals(20000, out.size());
        // Okio passes whole 8 KiB segments on at once; the flush sends the rest.
        assertEquals(Arrays.asList("16384/20000", "20000/20000"), calls);
    }

    @Test
    public void typeAndLengthComeFromTheWrappedBody() throws Exception {
        // The listener returns null because, seen from Java, a Kotlin function type that returns
        // Unit must return a value.
        ProgressRequestBody body = new ProgressRequestBody(wrapped, (done, total) -> null);
        assertEquals(MediaType.get("text/plain"), body.contentType());
        assertEquals(20000, body.contentLength());
    }
}
