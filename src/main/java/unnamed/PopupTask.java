/*
 * Runnable whose kind picks one of two jobs on a PopupWindowHolder: kind 0 flushes pending panel
 * invalidations, and any other kind shows the popup, fading it in when animation is on and the
 * anchor is laid out.
 */
package unnamed;

import android.view.View;

public final class PopupTask implements Runnable {
    public final int kind;
    public final PopupWindowHolder holder;

    public PopupTask(PopupWindowHolder popupWindowHolder, int i) {
        this.kind = i;
        this.holder = popupWindowHolder;
    }

    @Override // Runnable
    public final void run() {
        int kind = this.kind;
        PopupWindowHolder holder = this.holder;
        switch (kind) {
            case 0:
                // Run the pending panel invalidations, then clear them.
                if ((holder.invalidatedPanels & 1) != 0) {
                    holder.invalidatePanel(0);
                }
                if ((holder.invalidatedPanels & 4096) != 0) {
                    holder.invalidatePanel(108);
                }
                holder.invalidatePending = false;
                holder.invalidatedPanels = 0;
                return;
            default:
        holder.popup.showAtLocation(holder.popupView, 55, 0, 0);
        // Any running fade is cancelled before a new one starts or the alpha is set.
        ViewAnimator viewAnimator = holder.fadeAnimation;
        if (viewAnimator != null) {
          viewAnimator.cancel();
        }
        if (holder.animateShow) {
          View anchor = holder.anchor;
          // Without a laid-out anchor, or with animation off, the view is shown at once at full
          // opacity.
          if (anchor != null && anchor.isLaidOut()) {
            holder.popupView.setAlpha(0.0f);
            ViewAnimator animator = mt1.a(holder.popupView);
            animator.alpha(1.0f);
            holder.fadeAnimation = animator;
            animator.setListener(new AnimatorEndListener(0, this));
            return;
          }
        }
        holder.popupView.setAlpha(1.0f);
        holder.popupView.setVisibility(0);
    }
    }
}
