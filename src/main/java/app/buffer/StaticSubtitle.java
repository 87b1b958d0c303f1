/*
 * Represents a subtitle whose one cue list is shown from time zero onward, with a single event at
 * time 0.
 */
package app.buffer;

import app.common.Checks;
import app.subtitle.Subtitle;

import java.util.Collections;
import java.util.List;

final class StaticSubtitle implements Subtitle {
    private final List cues;

    public StaticSubtitle(List cues) {
        this.cues = cues;
    }

    @Override
    public List getCues(long timeUs) {
        return timeUs >= 0 ? cues : Collections.EMPTY_LIST;
    }

    @Override
    public long getEventTime(int index) {
        Checks.checkArgument(index == 0);
        return 0;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Negative times point to the event at index 0; from zero on, -1 reports that no later
        // event exists.
        return timeUs < 0 ? 0 : -1;
    }
}
