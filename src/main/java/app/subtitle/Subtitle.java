package app.subtitle;

import java.util.List;

/**
 * Cues that change at a list of event times.
 */
public interface Subtitle {
    List getCues(long timeUs);

    long getEventTime(int index);

    int getEventTimeCount();

    /**
     * Returns the index of the first event after timeUs, or -1 if there is none.
     */
    int getNextEventTimeIndex(long timeUs);
}
