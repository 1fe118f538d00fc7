/*
 * Drives GStrings and then Main under Robolectric with native graphics, and saves what each one
 * shows. start polls until LoadTask sets GStrings.initialized, then hands the gadget a
 * BitmapSurfaceHolder through surfaceCreated and surfaceChanged and calls write. write renders the
 * decor view into a bitmap and lays the holder's bitmap over it at the gadget's window position.
 * It then saves a PNG and an indented dump of the visible view tree, and appends the activity's
 * showing dialog.
 */
package org.lordatec.gstrings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltetor.client.android.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example: plays the host of the app under Robolectric. It starts GStrings, lets
 * LoadTask finish, hands the gadget a surface as a device would, and writes the screen as a PNG
 * and the view tree as text under target/; then does the same for the caltetor ad screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartExample {

	@Test
	public void start() throws Exception {
		GStrings activity = Robolectric.buildActivity(GStrings.class).setup().get();
		// Each turn idles the main looper so that LoadTask's progress and completion callbacks,
		// which are delivered there, can run and set the flag.
		while (!GStrings.initialized) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();

		// the device creates the gadget's surface and reports its size
		View gadget = activity.gadgetView;
		// The gadget must already be laid out here, because a zero width or height makes
		// createBitmap throw.
		BitmapSurfaceHolder surface = new BitmapSurfaceHolder(gadget.getWidth(), gadget.getHeight());
		activity.gadgetView.surfaceCreated(surface);
		activity.gadgetView.surfaceChanged(surface, PixelFormat.RGBA_8888, gadget.getWidth(), gadget.getHeight());
		// Allows half a second of real time for drawing off the main thread to reach the bitmap
		// before the capture.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();

		write(activity, surface, "start");

		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		// Fifty turns of 20 ms give about one second, and nothing checks what Main shows before it
		// is written.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		write(main, null, "caltetor");
	}

	/** Writes target/NAME-screen.png and target/NAME-views.txt. */
	private static void write(Activity activity, BitmapSurfaceHolder surface, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		if (surface != null) {
			int[] at = new int[2];
			((GStrings)activity).gadgetView.getLocationInWindow(at);
			canvas.drawBitmap(surface.bitmap, at[0], at[1], null);
		}
		File dir = new File("target");
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + "-screen.png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(new File(dir, name + "-views.txt"), "UTF-8")) {
			dump(root, "", out);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a dialog that is still showing and owned by this activity is dumped, so a
			// dialog left over from GStrings is not listed under caltetor.
			if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
				out.println("dialog:");
				dump(dialog.getWindow().getDecorView(), "  ", out);
			}
		}
		System.out.println("wrote target/" + name + "-screen.png and target/" + name + "-views.txt");
	}

	private static void dump(View view, String indent, PrintWriter out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		// Ids of 0 or less are skipped. An id with no resource entry makes getResourceEntryName
		// throw, and the id then stays blank.
		if (view.getId() > 0) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// a view with a generated id
			}
		}
		String text = (view instanceof TextView ? " \"" + ((TextView)view).getText().toString().replace("\n", "\\n") + "\"" : "");
		// Writes one line per view, for example TextView #title "Hi" [0,0 100x20], where left and
		// top are relative to the parent.
		out.println(indent + view.getClass().getSimpleName() + id + text
				+ " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ", out);
			}
		}
	}
}
