package unnamed;

import android.graphics.Insets;

/**
  * Immutable Insets compat; dedupes ZERO instance; provides platform interop.
 */
public final class InsetsCompat {

    /**
     * max, min and fromPlatformInsets all go through of(), so each all-zero result they return is
     * this same instance.
     */
    public static final InsetsCompat ZERO = new InsetsCompat(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * Creates an instance of {@link InsetsCompat}
     *
     * @param left   the left side inset in pixels
     * @param top    the top side inset in pixels
     * @param right  the right side inset in pixels
     * @param bottom the bottom side inset in pixels
     */
    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Create insets combining max of each left/top/right/bottom.
     *
     * @param a first insets
     * @param b second insets
     * @return combined insets
     */
    public static InsetsCompat max(InsetsCompat a, InsetsCompat b) {
        // For example, max of (1,5,0,2) and (3,0,0,4) is (3,5,0,4).
        return of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom)
        );
    }

    /**
     * Create insets combining min of each left/top/right/bottom.
     *
     * @param a first insets
     * @param b second insets
     * @return combined insets
     */
    public static InsetsCompat min(InsetsCompat a, InsetsCompat b) {
        return of(
                Math.min(a.left, b.left),
                Math.min(a.top, b.top),
                Math.min(a.right, b.right),
                Math.min(a.bottom, b.bottom)
        );
    }

    /**
     * Create instance of InsetsCompat; return ZERO instance if all sides are 0.
     *
     * @param left   the left side inset in pixels
     * @param top    the top side inset in pixels
     * @param right  the right side inset in pixels
     * @param bottom the bottom side inset in pixels
     * @return insets instance
     */
    public static InsetsCompat of(int left, int top, int right, int bottom) {
        // The OR is zero only when every side is zero. For example, (0,0,0,-1) ORs to nonzero, so
        // negative sides still get a new instance.
        return (left | top | right | bottom) == 0
                ? ZERO
                : new InsetsCompat(left, top, right, bottom);
    }

    /**
     * Create insets instance from platform insets.
     *
     * @param platformInsets platform insets instance
     * @return InsetsCompat instance
     */
    public static InsetsCompat fromPlatformInsets(Insets platformInsets) {
        // All-zero platform insets map to ZERO rather than to a new object.
        return of(
                platformInsets.left,
                platformInsets.top,
                platformInsets.right,
                platformInsets.bottom
        );
    }

    /**
     * Convert to platform insets instance.
     *
     * @return platform insets
     */
    public final Insets toPlatformInsets() {
        return PlatformHelper.createInsets(
                left,
                top,
                right,
                bottom
        );
    }

    /**
     * Structural equality across all four sides.
     *
     * @param o other object
     * @return true if equivalent
     */
    @Override
    public final boolean equals(Object o) {
        // Compares values, not identity, so an all-zero instance made with the public constructor
        // still equals ZERO.
        return this == o
                || (o != null
                    && getClass() == o.getClass()
                    && bottom == ((InsetsCompat) o).bottom
                    && left == ((InsetsCompat) o).left
                    && right == ((InsetsCompat) o).right
                    && top == ((InsetsCompat) o).top);
    }

    /** @return hash combining sides */
    @Override
    public final int hashCode() {
        // For example, (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810. Equal insets always hash
        // alike, which keeps this consistent with equals.
        return ((((left * 31
                + top) * 31
                + right) * 31
                + bottom));
    }

    /** @return human-readable insets string */
    @Override
    public final String toString() {
        return "Insets{"
                + "left=" + left
                + ", top=" + top
                + ", right=" + right
                + ", bottom=" + bottom
                + "}";
    }
}
