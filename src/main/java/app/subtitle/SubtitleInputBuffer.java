package app.subtitle;

import app.decoder.Buffer;

/**
 * Input for a subtitle decoder.
 */
public class SubtitleInputBuffer extends Buffer {
}
