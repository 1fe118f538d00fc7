/*
 * Singly linked node that pairs a Runnable with the Executor meant to run it; next is the only
 * mutable link, and the shared EMPTY node carries a null task and executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutionQueueNode {
    public static final ExecutionQueueNode EMPTY = new ExecutionQueueNode();
    public final Runnable task;
    public final Executor executor;
    public ExecutionQueueNode next;

    public ExecutionQueueNode() {
        this.task = null;
        this.executor = null;
    }

    public ExecutionQueueNode(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
