package release;

/** Stand-in for React Native's release levels. */
public enum ReleaseLevel {
    STABLE
}
