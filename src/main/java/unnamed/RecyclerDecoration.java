/*
 * Base for RecyclerView hooks whose attach and draw methods do nothing, so subclasses override
 * only what they need.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerDecoration
{
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
    }
    
    public void onDraw(final Canvas canvas, final RecyclerView recyclerView) {
    }
}
