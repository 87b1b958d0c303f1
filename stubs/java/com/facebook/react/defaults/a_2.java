package com.facebook.react.defaults;

import release.ReleaseLevel;

/** Stand-in for React Native's new-architecture defaults: the fabric flag and the release level. */
public final class a_2 {
    private static ReleaseLevel releaseLevel = ReleaseLevel.STABLE;

    private a_2() {
    }

    public static boolean a() {
        return true;
    }

    public static void e(ReleaseLevel level) {
        releaseLevel = level;
    }
}
