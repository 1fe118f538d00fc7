/*
 * Supplies the offset arithmetic for a SideSheetBehavior in two mirrored variants chosen by id: id
 * 0 measures from the parent's left edge and the child's right edge, while every other id uses the
 * parent's right edge and the child's left edge. Each method switches on id and combines the
 * sheet's k, l, m, n and o fields. expandedOffset feeds minOffset for non-zero ids, isPastHalfway
 * and computeRatio, so changing it shifts all three.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetOffsetCalculator extends OffsetCalculator {
    public final int id;
    public final SideSheetBehavior sheet;

    public SideSheetOffsetCalculator(SideSheetBehavior sheet, int id) {
        this.id = id;
        this.sheet = sheet;
    }

    @Override
    public final int minOffset() {
        switch (id) {
            case 0: {
                // The negated sum of two sheet fields, so this lower bound lies left of zero when
                // both are positive; e.g. l=300 and o=16 give -316.
                return -sheet.l - sheet.o;
            }
            default: {
                // Non-zero ids reuse the expanded offset as their minimum.
                return expandedOffset();
            }
        }
    }

    @Override
    public final int maxOffset() {
        switch (id) {
            case 0: {
                return sheet.o;
            }
            default: {
                return sheet.m;
            }
        }
    }

    @Override
    public final int collapsedOffset() {
        switch (id) {
            case 0: {
                return -sheet.l;
            }
            default: {
                return sheet.m;
            }
        }
    }

    @Override
    public final int expandedOffset() {
        switch (id) {
            case 0: {
                // Clamped at 0, so a negative sum never yields an offset below the origin; e.g.
                // n=-20 and o=16 give 0.
                return Math.max(0, sheet.n + sheet.o);
            }
            default: {
                // Also clamped at 0: m=1080, l=300 and o=16 give 764, while l larger than m gives
                // 0.
                return Math.max(0, sheet.m - sheet.l - sheet.o);
            }
        }
    }

    @Override
    public final int viewOffset(View child) {
        switch (id) {
            case 0: {
                return child.getRight() + sheet.o;
            }
            default: {
                return child.getLeft() - sheet.o;
            }
        }
    }

    @Override
    public final int parentEdge(CoordinatorLayout parent) {
        switch (id) {
            case 0: {
                return parent.getLeft();
            }
            default: {
                return parent.getRight();
            }
        }
    }

    @Override
    public final int direction() {
        switch (id) {
            case 0: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }

    @Override
    public final boolean isDragForward(float xVelocity) {
        switch (id) {
            case 0: {
                // id 0 treats positive x velocity as forward; the mirrored variant treats negative
                // velocity as forward, and zero counts as neither.
                return xVelocity > 0.0F;
            }
            default: {
                return xVelocity < 0.0F;
            }
        }
    }

    @Override
    public final boolean isPastHalfway(View child) {
        switch (id) {
            case 0: {
                // Compares the right edge with half the span between the min and expanded offsets;
                // with min -316 and expanded 0 the threshold is 158, integer division rounding
                // toward zero.
                return child.getRight() < (expandedOffset() - minOffset()) / 2;
            }
            default: {
                // Halfway point between expandedOffset and m; e.g. 764 and 1080 give 922, so a
                // left edge beyond 922 counts as past halfway.
                return child.getLeft() > (expandedOffset() + sheet.m) / 2;
            }
        }
    }

    @Override
    public final boolean isHorizontalFling(float xVelocity, float yVelocity) {
        switch (id) {
            case 0: {
                // Both branches are identical: the motion must be mostly horizontal and its
                // absolute x velocity above 500.
                return Math.abs(xVelocity) > Math.abs(yVelocity) && Math.abs(xVelocity) > 500.0F;
            }
            default: {
                return Math.abs(xVelocity) > Math.abs(yVelocity) && Math.abs(xVelocity) > 500.0F;
            }
        }
    }

    @Override
    public final boolean shouldSettle(View child, float xVelocity) {
        switch (id) {
            case 0: {
                // Projects the edge by xVelocity scaled by k and compares the magnitude with 0.5;
                // e.g. left 0, velocity 2 and k 0.1 give 0.2, so false.
                return Math.abs(child.getLeft() + xVelocity * sheet.k) > 0.5F;
            }
            default: {
                return Math.abs(child.getRight() + xVelocity * sheet.k) > 0.5F;
            }
        }
    }

    @Override
    public final void applyMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int sheetLeft, int sheetRight) {
        switch (id) {
            case 0: {
                // The margin is written only while sheetLeft does not exceed m; otherwise the
                // params keep their previous margin.
                if (sheetLeft <= sheet.m) {
                    marginLayoutParams.leftMargin = sheetRight;
                }
                break;
            }
            default: {
                if (sheetLeft <= sheet.m) {
                    // The right margin is the distance from sheetLeft to m; e.g. m=1080 and
                    // sheetLeft=764 give 316.
                    marginLayoutParams.rightMargin = sheet.m - sheetLeft;
                }
                break;
            }
        }
    }

    @Override
    public final int getMargin(ViewGroup.MarginLayoutParams marginParams) {
        switch (id) {
            case 0: {
                return marginParams.leftMargin;
            }
            default: {
                return marginParams.rightMargin;
            }
        }
    }

    @Override
    public final float computeRatio(int left) {
        switch (id) {
            case 0: {
                float min = minOffset();
                // Float division because min is a float: with min -316, expanded 0 and left -158
                // the ratio is 0.5, reaching 1 at the expanded offset.
                return (left - min) / (expandedOffset() - min);
            }
            default: {
                float width = sheet.m;
                // The ratio grows as left moves from m toward expandedOffset; with m=1080 and
                // expanded 764, left 922 gives 0.5.
                return (width - left) / (width - expandedOffset());
            }
        }
    }
}
