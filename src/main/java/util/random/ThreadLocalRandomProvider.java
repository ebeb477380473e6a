package util.random;

import util.platform.BaseRandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends BaseRandomProvider {
    /**
     * Returns the pseudo-random generator of the current thread.
     *
     * @return The pseudo-random generator of the current thread
     */
    @Override
    public Random getRandom() {
        // The returned Random belongs to the calling thread. Do not hand it to other threads.
        final Random random = ThreadLocalRandom.current();

        return random;
    }
}
