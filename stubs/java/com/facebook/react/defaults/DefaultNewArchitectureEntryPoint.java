package com.facebook.react.defaults;

import release.ReleaseLevel;

/** Stand-in for React Native's new-architecture defaults: the fabric flag and the release level. */
public final class DefaultNewArchitectureEntryPoint {
    private static ReleaseLevel releaseLevel = ReleaseLevel.STABLE;

    private DefaultNewArchitectureEntryPoint() {
    }

    public static boolean getFabricEnabled() {
        return true;
    }

    public static void setReleaseLevel(ReleaseLevel level) {
        releaseLevel = level;
    }
}
