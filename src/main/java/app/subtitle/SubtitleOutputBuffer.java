package app.subtitle;

import app.decoder.OutputBuffer;

import java.util.List;

/**
 * A decoded subtitle. Its times are the subtitle's own plus subsampleOffsetUs; Long.MAX_VALUE
 * means the buffer's timeUs is the offset.
 */
public abstract class SubtitleOutputBuffer extends OutputBuffer implements Subtitle {
    private Subtitle subtitle;
    private long subsampleOffsetUs;

    public void setContent(long timeUs, Subtitle subtitle, long subsampleOffsetUs) {
        this.timeUs = timeUs;
        this.subtitle = subtitle;
        this.subsampleOffsetUs = subsampleOffsetUs == Long.MAX_VALUE ? timeUs : subsampleOffsetUs;
    }

    @Override
    public List getCues(long timeUs) {
        return subtitle.getCues(timeUs - subsampleOffsetUs);
    }

    @Override
    public long getEventTime(int index) {
        return subtitle.getEventTime(index) + subsampleOffsetUs;
    }

    @Override
    public int getEventTimeCount() {
        return subtitle.getEventTimeCount();
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return subtitle.getNextEventTimeIndex(timeUs - subsampleOffsetUs);
    }

    @Override
    public void clear() {
        super.clear();
        subtitle = null;
    }

    /**
     * Hands the buffer back to its decoder.
     */
    public void release() {
        notifyListener();
    }

    public abstract void notifyListener();
}
