/*
 * Mutable holder for a RecyclerView, a pending position and flag, and last coordinates.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerScrollState {
    public RecyclerView recyclerView;
    public int pendingPosition;
    public boolean hasPendingScroll;
    public int lastX;
    public int lastY;
}
