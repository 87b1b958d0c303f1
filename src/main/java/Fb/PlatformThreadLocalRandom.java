/*
 * Backs the Kotlin platform random with the calling thread's ThreadLocalRandom, which it looks up
 * again on each call instead of storing it.
 */
package Fb;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class PlatformThreadLocalRandom extends AbstractPlatformRandom {

    @Override
    public long nextLong(long from, long until) {
        return ThreadLocalRandom.current().nextLong(from, until);
    }

    @Override
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }

}
