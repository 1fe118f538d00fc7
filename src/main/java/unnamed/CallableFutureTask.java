/*
 * Adapts a Callable to the AbstractTask hooks: runTask invokes it, a returned value goes to the
 * owning ResultFuture's setValue and a thrown failure to setException, and isDone reports the
 * owner's completion.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class CallableFutureTask extends AbstractTask {
    public final ResultFuture owner;
    public final Callable callable;

    public CallableFutureTask(ResultFuture listenable, Callable callable) {
        this.owner = listenable;
        // A null callable is rejected here, so runTask and describe can call it without further
        // checks; the owner itself is not checked.
        if (null == callable) throw new NullPointerException();
        this.callable = callable;
    }

    @Override
    public final void onFailure(Throwable unexpectedThrowable) {
        owner.setException(unexpectedThrowable);
    }

    @Override
    public final void onSuccess(Object value) {
        owner.setValue(value);
    }

    @Override
    public final boolean isDone() {
        return owner.isDone();
    }

    @Override
    public final Object runTask() throws Exception {
        return callable.call();
    }

    @Override
    public final String describe() {
        return callable.toString();
    }
}
