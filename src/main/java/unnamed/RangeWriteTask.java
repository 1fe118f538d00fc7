/*
 * Queued task that asks the connection's writer to write the stored start and end values with a
 * true flag. Any IOException from that write goes to the connection's fail method instead of being
 * thrown.
 */
package unnamed;

import java.io.IOException;

public final class RangeWriteTask extends QueuedTask {
    public final FrameConnection branchSet;
    public final int rangeStart;
    public final int rangeEnd;

    public RangeWriteTask(String taskName, FrameConnection branchSet, int offsetCardinal, int offsetOrdinal) {
        super(taskName, true);
        this.branchSet = branchSet;
        this.rangeStart = offsetCardinal;
        this.rangeEnd = offsetOrdinal;
    }

    @Override
    public final long runOnce() {
        FrameConnection branchSetRef = this.branchSet;
        int rangeStart = this.rangeStart;
        int rangeEnd = this.rangeEnd;

        try {
            branchSetRef.writer.write(rangeStart, rangeEnd, true);
        } catch (IOException ioEx) {
            branchSetRef.fail(ioEx);
        }

        return -1;
    }
}
