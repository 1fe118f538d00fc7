/*
 * Computes a value once, on the first getValue call, by running the stored initializer under a
 * lock, then returns the cached value; JobKey.UNINITIALIZED marks the not-yet-computed state.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements Lazy, Serializable
{
    public Initializer initializer;
    public volatile Object value;
    public final Object lock;

    public SynchronizedLazy(Initializer initializer)
    {
        initializer.getClass();
        this.initializer = initializer;
        this.value = JobKey.UNINITIALIZED;
        this.lock = this;
    }

    public final Object getValue()
    {
        // The volatile read avoids locking once set; the second check under the lock stops two
        // threads from both running the initializer.
        Object current = this.value;
        if (current != JobKey.UNINITIALIZED) {
            return current;
        } else {
            // double-checked initialization under the lock
            synchronized (this.lock) {
                current = this.value;
                if (current == JobKey.UNINITIALIZED) {
                    Initializer init = this.initializer;
                    init.getClass();
                    current = init.invoke();
                    this.value = current;
                    // Dropping the initializer after use releases whatever it references.
                    this.initializer = null;
                }
            }

            return current;
        }
    }

    @Override
    public final String toString()
    {
        // toString reports the uninitialized state instead of triggering initialization.
        return this.value != JobKey.UNINITIALIZED ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
