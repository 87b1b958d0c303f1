package app.subtitle;

/**
 * Input for a subtitle decoder, stamped with its time. Flag 4 marks the end of the stream.
 */
public class SubtitleInputBuffer {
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
