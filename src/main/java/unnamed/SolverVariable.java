/*
 * Variable in a linear solver that records which SolverRow objects reference it, its priority for
 * ordering and its value once solved. addEntry and removeEntry keep an ordered, duplicate-free
 * prefix of entries, while resolve and removeFrom push a substitution into each referencing row
 * and then empty the list. reset returns the fields to their starting state for reuse.
 */
package unnamed;

import java.util.Arrays;

public final class SolverVariable implements Comparable {
    /**
     * Initial length of entries; the array doubles when it is full.
     */
    private static final int SOLVER_VARIABLE_CACHE_CAPACITY = 16;
    public SolverRow[] entries;
    public int entryCount;
    public int priority;
    public int index;
    public boolean inUse;
    public final float[] rowsCache;
    public int generation;
    public final float[] tempMatrix;
    public float value;
    public int type;
    public boolean dirty;
    public int usageCount;

    public SolverVariable(final int type) {
        this.priority = -1;
        this.index = -1;
        this.dirty = false;
        this.tempMatrix = new float[9];
        this.entries = new SolverRow[SOLVER_VARIABLE_CACHE_CAPACITY];
        this.entryCount = 0;
        this.rowsCache = new float[9];
        this.generation = 0;
        this.inUse = false;
        this.usageCount = 0;
        this.type = type;
    }

    /**
     * Duplicates are found by identity with a linear scan and ignored. When all slots are used the
     * array doubles, so the 17th distinct row grows it from 16 to 32.
     */
    public final void addEntry(final SolverRow row) {
        for (int i = 0; i < this.entryCount; ++i) {
            if (this.entries[i] == row) {
                return;
            }
        }
        if (this.entryCount >= this.entries.length) {
            this.entries = Arrays.copyOf(this.entries, this.entries.length * 2);
        }
        this.entries[this.entryCount] = row;
        ++this.entryCount;
    }

    /**
     * Later entries shift left by one to keep their order; a row that is not present leaves the
     * list unchanged.
     */
    public final void removeEntry(final SolverRow row) {
        final int entryCount = this.entryCount;
        int i = 0;
        while (i < entryCount) {
            if (this.entries[i] == row) {
                while (i < entryCount - 1) {
                    this.entries[i] = this.entries[i + 1];
                    ++i;
                }
                --this.entryCount;
                return;
            }
            ++i;
        }
    }

    public final void reset() {
        this.type = 5;
        this.usageCount = 0;
        this.priority = -1;
        this.index = -1;
        this.value = 0.0f;
        this.dirty = false;
        final int entryCount = this.entryCount;
        // Clearing the used slots drops the references to old rows.
        for (int i = 0; i < entryCount; ++i) {
            this.entries[i] = null;
        }
        this.entryCount = 0;
        this.generation = 0;
        this.inUse = false;
        Arrays.fill(this.tempMatrix, 0.0f);
    }

    @Override
    public final int compareTo(final Object o) {
        // Orders by ascending priority: priorities 3 and 7 give -4.
        return this.priority - ((SolverVariable) o).priority;
    }

    /**
     * Stores the value, marks the variable dirty and clears index, then has each referencing row
     * substitute this variable and empties the list.
     */
    public final void resolve(final SolverSystem system, final float value) {
        this.value = value;
        this.dirty = true;
        final int entryCount = this.entryCount;
        this.index = -1;
        for (int i = 0; i < entryCount; ++i) {
            this.entries[i].substituteVariable(system, this, false);
        }
        this.entryCount = 0;
    }

    /**
     * Asks every referencing row to substitute the given row, then empties the list.
     */
    public final void removeFrom(final SolverSystem system, final SolverRow row) {
        final int entryCount = this.entryCount;
        for (int i = 0; i < entryCount; ++i) {
            this.entries[i].substituteRow(system, row, false);
        }
        this.entryCount = 0;
    }

    @Override
    public final String toString() {
        return "" + this.priority;
    }
}
