package Fb;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class a_2 extends AbstractPlatformRandom {

    @Override
    public long nextLong(long a, long b) {
        // Fetches the calling thread's generator on every call, so no state is shared across
        // threads.
        long boxed = ThreadLocalRandom.current().nextLong(a, b);
        return boxed;
    }

    @Override
    public Random getImpl() {
        // The returned generator belongs to the calling thread.
        Random boxed = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(boxed, "current(...)");
        return boxed;
    }

}
