/*
 * Counts the bytes passing through to the delegate sink and, after each write, reports the running
 * count together with the fixed expected total.
 */
package expo.modules.filesystem;

import java.io.IOException;

import kotlin.jvm.functions.Function2;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

final class ProgressSink extends ForwardingSink {
    private long bytesWritten;
    private final Function2 progressListener;
    private final long totalBytes;

    public ProgressSink(Sink delegate, long totalBytes, Function2 progressListener) {
        super(delegate);
        this.totalBytes = totalBytes;
        this.progressListener = progressListener;
    }

    @Override // okio.ForwardingSink, okio.Sink
    public void write(Buffer source, long byteCount) throws IOException {
        // The count and the report move only after the delegate accepts the bytes; a failing write
        // throws before either.
        super.write(source, byteCount);
        this.bytesWritten += byteCount;
        // With a total of 9192, writes of 8192 and then 1000 report (8192, 9192) and then (9192,
        // 9192).
        this.progressListener.invoke(Long.valueOf(this.bytesWritten), Long.valueOf(this.totalBytes));
    }
}
