/*
 * Executor that appends each runnable to a shared deque under its lock, then asks the delegate to
 * run drainTask, a TaskDispatcher built with this executor.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class SerialExecutor implements Executor {
    public boolean running;
    public final TaskDispatcher drainTask = new TaskDispatcher(12, this);
    public final ArrayDeque tasks = new ArrayDeque();
    public final BackgroundExecutor delegate;

    public SerialExecutor(final BackgroundExecutor delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void execute(final Runnable runnable) {
        synchronized (this.tasks) {
            this.tasks.addLast(runnable);
            try {
                this.delegate.execute(this.drainTask);
            }
            catch (final RejectedExecutionException ex) {
                // If the delegate rejects the drain task, the runnable just queued is removed, and
                // execute returns normally without rethrowing.
                this.tasks.removeLast();
            }
        }
    }
}
