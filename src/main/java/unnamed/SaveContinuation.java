/*
 * Saves the progress of a suspended SuspendSource.writeFile call. Resuming stores the result,
 * flags state and calls writeFile again with this object, so the call continues from the saved
 * state.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;

/**
  * Continuation state for SuspendSource.writeFile.
 */
public final class SaveContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final SuspendSource owner;
    public SuspendSource source;
    public FileOutputStream fileStream;
    public FileOutputStream tempStream;
    public File file;

    public SaveContinuation(SuspendSource owner, ContinuationImpl parent) {
        super(parent);
        this.owner = owner;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= 0x80000000; // marks the call as resumed
        return this.owner.writeFile(null, this);
    }
}
