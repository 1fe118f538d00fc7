/*
 * Lets a drawing client render into an in-memory ARGB bitmap instead of a device surface. Each
 * lockCanvas wraps the same bitmap in a new Canvas, so every frame lands there and
 * unlockCanvasAndPost has nothing to post; the caller then reads the public bitmap. Size, format,
 * type and callback calls are ignored, and getSurface returns null.
 */
package org.lordatec.gstrings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** The device's surface for the start example: its canvas draws into a bitmap. */
public class BitmapSurfaceHolder implements SurfaceHolder {
	public final Bitmap bitmap;

	public BitmapSurfaceHolder(int width, int height) {
		// Bitmap.createBitmap throws when width or height is zero, so the size must come from a
		// view that is already laid out.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	public Canvas lockCanvas(Rect dirty) {
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(dirty);
		return canvas;
	}

	public void unlockCanvasAndPost(Canvas canvas) {
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public Surface getSurface() {
		return null;
	}

	public boolean isCreating() {
		return false;
	}

	public void addCallback(Callback callback) {
	}

	public void removeCallback(Callback callback) {
	}

	public void setType(int type) {
	}

	public void setFixedSize(int width, int height) {
	}

	public void setSizeFromLayout() {
	}

	public void setFormat(int format) {
	}

	public void setKeepScreenOn(boolean screenOn) {
	}
}
