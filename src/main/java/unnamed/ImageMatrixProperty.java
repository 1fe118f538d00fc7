/*
 * Exposes an ImageView's image matrix as an Android Property so it can be read and written
 * generically.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public final class ImageMatrixProperty extends Property {
    public final Matrix tempMatrix;

    public ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");
        this.tempMatrix = new Matrix();
    }

    @Override
    public final Object get(final Object imageView) {
        // Copies into one reused Matrix, so every get returns the same instance and the next call
        // overwrites it; copy the result to keep it.
        this.tempMatrix.set(((ImageView) imageView).getImageMatrix());
        return this.tempMatrix;
    }

    @Override
    public final void set(final Object imageView, final Object matrix) {
        ((ImageView) imageView).setImageMatrix((Matrix) matrix);
    }
}
