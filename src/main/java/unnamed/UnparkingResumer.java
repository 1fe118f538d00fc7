package unnamed;

import java.util.concurrent.locks.LockSupport;

/**
  * DeferredResult that unparks a captured Thread once a result arrives.
 */
public final class UnparkingResumer extends DeferredResult {
    public final Thread thread;
    public final CancellableContinuation continuation;

    /**
     * Captures the thread to wake and the continuation.
     *
     * @param context      coroutine context
     * @param thread       thread to unpark once a result is available
     * @param continuation cancellable continuation
     */
    public UnparkingResumer(CoroutineContext context, Thread thread, CancellableContinuation continuation) {
        super(context, true);
        this.thread = thread;
        this.continuation = continuation;
    }

    /**
     * Unparks the owning thread unless we're already on it.
     *
     * @param result evaluated result
     */
    @Override
    public final void onResult(Object result) {
        // Waking the current thread would do nothing, since it is already running. LockSupport
        // keeps a permit, so an unpark sent before the other thread parks still makes that park
        // return.
        if (!Preconditions.areEqual(Thread.currentThread(), thread)) {
            LockSupport.unpark(thread);
        }
    }
}
