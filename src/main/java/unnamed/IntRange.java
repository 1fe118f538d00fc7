/*
 * Closed integer range first..last that counts as empty whenever first exceeds last.
 */
package unnamed;

public final class IntRange extends SteppedIntRange {
    public static final IntRange EMPTY;

    static {
        // 1..0 is the canonical empty range.
        EMPTY = new IntRange(1, 0, 1);
    }

    public IntRange(final int first, final int last, final int step) {
        super(first, last, step);
    }

    @Override
    public final boolean equals(final Object o) {
        // Any two empty ranges are equal whatever their bounds, so 5..3 equals 1..0; otherwise
        // only first and last are compared, not step.
        return o instanceof IntRange && (this.isEmpty() && ((IntRange)o).isEmpty() || (this.first == ((IntRange)o).first && this.last == ((IntRange)o).last));
    }

    @Override
    public final int hashCode() {
        // All empty ranges hash to -1 to match equals; 2..7 hashes to 2*31+7=69.
        if (this.isEmpty()) {
            return -1;
        }
        return this.first * 31 + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }
}
