/*
 * Wraps an OkHttp request body so that writing it reports upload progress. The content type passes
 * straight through, and the length is read from the wrapped body on first use and cached in a
 * lazy. writeTo sends the wrapped body's bytes through a ProgressSink, which calls the listener
 * with the bytes written so far and that cached total.
 */
package expo.modules.filesystem;

import kotlin.LazyKt;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import kotlin.Lazy;
import kotlin.jvm.functions.Function2;

import okio.BufferedSink;
import okio.Okio;

final class ProgressRequestBody extends RequestBody {
    private final Lazy contentLength;
    private final Function2 progressListener;
    private final RequestBody requestBody;

    public ProgressRequestBody(RequestBody requestBody, Function2 progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
        // Deferred so the wrapped body's length is computed at most once, whether contentLength or
        // writeTo asks first.
        this.contentLength = LazyKt.lazy(() -> computeContentLength(this));
    }

    private static final long computeContentLength(ProgressRequestBody progressRequestBody) {
        try {
            return progressRequestBody.requestBody.contentLength();
        } catch (IOException e) {
            // The lazy's function can't declare the checked IOException: it passes on unchanged.
            throw ProgressRequestBody.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable e) throws E {
        // Generic erasure removes this cast at run time, so the original IOException propagates
        // unchanged while the compiler treats it as unchecked.
        throw (E) e;
    }

    private final long getContentLength() {
        return ((Number) this.contentLength.getValue()).longValue();
    }

    @Override // okhttp3.RequestBody
    public long contentLength() {
        return getContentLength();
    }

    @Override // okhttp3.RequestBody
    public MediaType contentType() {
        return this.requestBody.contentType();
    }

    @Override // okhttp3.RequestBody
    public void writeTo(BufferedSink sink) throws IOException {
        ProgressSink progressSink = new ProgressSink(sink, getContentLength(), this.progressListener);
        BufferedSink bufferedSink = Okio.buffer(progressSink);
        this.requestBody.writeTo(bufferedSink);
        // Bytes still in the Okio buffer reach the sink and the listener only when it is flushed,
        // so without this the last chunk would be neither sent nor reported.
        bufferedSink.flush();
    }
}
