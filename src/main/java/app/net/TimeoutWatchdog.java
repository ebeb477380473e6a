/*
 * A thread that starts itself on construction and waits on a one-count latch for up to the
 * timeout. If the latch is not counted down in time, or the wait is interrupted, it calls
 * onTimeout on its owner and sets timedOut. The owner is held weakly, so an owner already
 * collected gets no call and timedOut stays false.
 */
package app.net;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TimeoutWatchdog extends Thread
{
    private final long timeoutMillis;

    private final WeakReference ownerRef;

    boolean timedOut;
    final CountDownLatch latch;

    public TimeoutWatchdog(TimeoutOwner owner, long timoutMillis)
    {
        this.ownerRef = new WeakReference(owner);
        this.timeoutMillis = timoutMillis;
        latch = new CountDownLatch(1);
        timedOut = false;
        start();
    }

    private final void notifyTimeout()
    {
        TimeoutOwner owner = (TimeoutOwner)ownerRef.get();

        if (owner != null) {
            owner.onTimeout();
            timedOut = true;
        }
    }

    @Override
    public final void run()
    {
        try {
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                notifyTimeout();
            }
        } catch (InterruptedException e) {
            notifyTimeout();
        }
    }
}
