/*
 * Runs BufferQueue through a subclass whose decode records the input time and builds a subtitle
 * with that single event time.
 */
package app.buffer;

import static org.junit.Assert.*;

import app.subtitle.Subtitle;
import app.subtitle.SubtitleInputBuffer;
import app.subtitle.SubtitleOutputBuffer;

import java.util.List;

import org.junit.Test;

public class BufferQueueTest {
    private final BufferQueue q = new BufferQueue() {
        long t;
        @Override protected void decodeInputBuffer(SubtitleInputBuffer in) { t = in.timeUs; }
        @Override protected boolean isReadyForSubtitle() { return true; }
        @Override protected Subtitle createSubtitle() { return new StaticSubtitle(List.of(t)); }
    };

    private void put(long t, int flag) {
        SubtitleInputBuffer in = q.dequeueInputBuffer();
        in.timeUs = t;
        in.addFlag(flag);
        q.queueInputBuffer(in);
    }

    @Test
    public void inputComesOutOnceReached() {
        // Times 20 and 10 go in out of order; once position 20 is reached they come out as 10 then
        // 20, with the end of stream last.
        put(20, 0);
        put(10, 0);
        put(0, 4);
        q.setPositionUs(5);
        assertNull(q.dequeueOutputBuffer());
        q.setPositionUs(20);
        SubtitleOutputBuffer out = q.dequeueOutputBuffer();
        assertEquals("[] [10]", out.getCues(9) + " " + out.getCues(10));
        out.release();
        assertEquals(20, q.dequeueOutputBuffer().timeUs);
        assertTrue(q.dequeueOutputBuffer().isEndOfStream());
    }

    @Test
    public void dropsEarlyInputButNotEndOfStream() {
        q.setStartTimeUs(100);
        // Input at 50 precedes start time 100 and yields no output, but the end of stream still
        // comes out.
        put(50, 0);
        put(0, 4);
        assertTrue(q.dequeueOutputBuffer().isEndOfStream());
    }

    @Test
    public void flushGivesBuffersBack() {
        // After ten queued inputs the next request returns null; a flush frees one, and asking
        // again while it is out throws.
        for (int i = 0; i < 10; i++) put(i, 0);
        assertNull(q.dequeueInputBuffer());
        q.flush();
        assertNotNull(q.dequeueInputBuffer());
        assertThrows(IllegalStateException.class, q::dequeueInputBuffer);
    }
}
