package expo.modules.filesystem;

import core.Lazies;

import http.ContentType;
import http.HttpBody;

import kotlin.Lazy;
import kotlin.jvm.functions.Function2;

import stream.BufferedDataSink;
import stream.Sinks;

/**
 * Wraps a body so that writing it reports the bytes sent against the wrapped body's length.
 */
final class ProgressRequestBody extends HttpBody {
    private final Lazy contentLength;
    private final Function2 progressListener;
    private final HttpBody requestBody;

    public ProgressRequestBody(HttpBody requestBody, Function2 progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
        // The length is fetched from the wrapped body lazily, not in the constructor.
        this.contentLength = Lazies.create(() -> computeContentLength(this));
    }

    private static final long computeContentLength(ProgressRequestBody progressRequestBody) {
        return progressRequestBody.requestBody.contentLength();
    }

    private final long getContentLength() {
        return ((Number) this.contentLength.getValue()).longValue();
    }

    @Override // http.HttpBody
    public long contentLength() {
        return getContentLength();
    }

    @Override // http.HttpBody
    public ContentType contentType() {
        return this.requestBody.contentType();
    }

    @Override // http.HttpBody
    public void writeTo(BufferedDataSink sink) {
        ProgressSink progressSink = new ProgressSink(sink, getContentLength(), this.progressListener);
        BufferedDataSink bufferedSink = Sinks.buffer(progressSink);
        this.requestBody.writeTo(bufferedSink);
        // The flush pushes bytes still held in the buffer through ProgressSink, so the final
        // progress call reaches the full total.
        bufferedSink.flush();
    }
}
