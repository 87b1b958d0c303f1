// Stand-in for the audio player (a device, not rebuilt): it plays nothing and only keeps the
// position, duration, volume and play state that the player's callers read and set.
package D1;

public class T_2 {
    // Duration in milliseconds; -9223372036854775807 marks an unset duration.
    public long duration = -9223372036854775807L;

    private long position;
    private float volume = 1f;
    private boolean playing;

    // Current position in milliseconds.
    public long N0() {
        return position;
    }

    // The player's volume, 0..1.
    public float l() {
        return volume;
    }

    // True while playing.
    public boolean n() {
        return playing;
    }

    // Starts playing.
    public void b() {
        playing = true;
    }

    // Pauses.
    public void g() {
        playing = false;
    }

    // Seeks to a position in milliseconds.
    public void q0(long positionMs) {
        position = positionMs;
    }

    // Sets the player's volume.
    public void i(float volume) {
        this.volume = volume;
    }
}
