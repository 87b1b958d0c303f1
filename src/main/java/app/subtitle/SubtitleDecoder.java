package app.subtitle;

/**
 * Decodes queued input buffers into subtitle output buffers as the playback position moves on.
 */
public interface SubtitleDecoder {
    SubtitleInputBuffer dequeueInputBuffer();

    void queueInputBuffer(Object inputBuffer);

    SubtitleOutputBuffer dequeueOutputBuffer();

    void setPositionUs(long timeUs);

    void setStartTimeUs(long startTimeUs);

    void flush();

    void release();
}
