/*
 * Continuation state for SuspendingOperation.execute: label marks the resume point, and the L$
 * fields hold values saved across suspension.
 */
package unnamed;

public final class ResumableCall extends SuspendContinuation {
    public int label;
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public SuspendedValue L$3;
    public SuspendedTarget L$4;
    public Object result;
    public final SuspendingOperation this$0;

    public ResumableCall(SuspendingOperation this$0, SuspendContinuation continuation) {
        super(continuation);
        this.this$0 = this$0;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Sets the sign bit of label before re-entering execute with this continuation and a null
        // first argument.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.execute(null, this);
    }
}
