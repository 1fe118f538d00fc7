/*
 * Folds context elements into a count, comparing each with the element stored under the same key
 * in the owner's collectContext. A job element passes only when the emitting job is the
 * collector's job or reaches it through parent handles; otherwise an IllegalStateException is
 * thrown.
 */
package unnamed;

// Counts context elements while checking that emissions come from the collector's job or one of its children.
public final class ContextCombiner implements Combiner {
    public final StateOwner owner;

    public ContextCombiner(StateOwner owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object acc, Object element) {
        int count = (Integer) acc;
        ContextElement emitted = (ContextElement) element;
        ContextKey key = emitted.getKey();
        ContextElement current = owner.collectContext.get(key);
        if (key == JobKey.KEY) {
            CoroutineJob collectorJob = (CoroutineJob) current;
            CoroutineJob emitterJob = (CoroutineJob) emitted;
            // Walk up the parents until the collector's job or a job without a parent link is reached.
            while (true) {
                if (emitterJob == null) {
                    break;
                }
                // A job that is not a ScopedJob has no parent link, so the walk stops there and
                // that job must be collectorJob itself.
                if (emitterJob == collectorJob || !(emitterJob instanceof ScopedJob)) {
                    break;
                }
                ParentHandle handle = ((ScopedJob) emitterJob).getParentHandle();
                if (handle != null) {
                    emitterJob = handle.getParent();
                    continue;
                }
                // A null handle ends the chain, so the walk yields null, which passes only when
                // the collector has no job.
                emitterJob = null;
            }
            if (emitterJob != collectorJob) {
                throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + emitterJob + ", expected child of " + collectorJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
            }
            // A job match counts only when the collector has a job.
            if (collectorJob != null) {
                count++;
            }
        } else if (emitted != current) {
            // Any mismatch sets the count to Integer.MIN_VALUE, and later increments keep it
            // negative.
            count = Integer.MIN_VALUE;
        } else {
            count++;
        }
        return count;
    }
}
