/*
 * Starts the main screen under various stored run histories and checks what a user sees. That
 * covers the gallery position, button labels, the ad label, the gadget's drawing into a bitmap
 * surface, and which dialog the run count brings up, along with the market intents its buttons
 * start. Other tests change skins and tones through the menu and gallery, and put the gadget
 * thread against a surface that gives no canvas and against a state change racing its wait. The
 * last test swaps in a recording handler as the previous default, to check that the crash handler
 * writes a trace file and shows a dialog before passing the throwable on. Run state lives in the
 * GSTRINGS_PREFS preferences, which ranBefore writes before start() reads them.
 */
package org.lordatec.gstrings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import org.lordatec.gstrings.gadget.GadgetThread;

/** The main screen as it starts, its menu, the tone gallery, the run dialogs and the crash handler. */
public class MainScreenTest extends AppTestCase {

	/**
	 * The preference file the app reads at start-up; tests write and read it directly to set up
	 * runs and check counters.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GSTRINGS_PREFS", Context.MODE_PRIVATE);
	}

	/** Stores the state of an earlier run of this version. */
	private static void ranBefore(int runCount, int lastTone) {
		// RELEASE_VERSION 1 is the value a first run stores (checked in the first test), so it
		// marks this version as seen. commit writes the values synchronously, before start() reads
		// them.
		prefs().edit().putInt("RUN_CNT", runCount).putInt("RELEASE_VERSION", 1)
				.putString("prefNDK_key", "0").putInt("LAST_SELECTED_TONE", lastTone).commit();
	}

	/**
	 * Reads text from a view in the dialog's own layout, which the notice uses instead of a plain
	 * message.
	 */
	private static String text(AlertDialog dialog, int viewId) {
		return ((TextView)dialog.findViewById(viewId)).getText().toString();
	}

	@Test
	public void firstRunShowsTheMainScreenOnToneA() {
		start();
		BitmapSurfaceHolder surface = attachSurface();
		// displayedToneIdx leaves the 0 that stopApp resets it to once the gadget has taken up a
		// tone.
		waitFor(new Condition() { public boolean met() { return GadgetThread.displayedToneIdx != 0; } });

		// A fresh install starts on 'a', at gallery position 9.
		assertEquals(9, activity.toneGallery.getSelectedItemPosition());
		assertEquals("Sound\n'a'", activity.playButton.getText().toString());
		assertEquals("Tune\n'a'", activity.analyzeButton.getText().toString());
		assertEquals("Auto", activity.autoButton.getText().toString());
		TextView adLabel = (TextView)activity.adContainer.getChildAt(Globals.adViewIndex);
		assertEquals("tuner-v1.0\n[ad supported]", adLabel.getText().toString());
		// the gadget draws its scale: the surface holds more than its background
		Bitmap drawn = surface.bitmap;
		int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
		drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
		int painted = 0;
		for (int pixel : pixels) {
			if (pixel != pixels[drawn.getWidth() * 5 + 5]) painted++;
		}
		assertTrue(painted > 1000);

		// On the first run the notice shows the text for the ad-supported build, and RUN_CNT and
		// RELEASE_VERSION are stored as 1.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(activity.getString(R.string.WavesNagTextAdsShowing), text(notice, R.id.WavesNagText));
		assertEquals(1, prefs().getInt("RUN_CNT", -1));
		assertEquals(1, prefs().getInt("RELEASE_VERSION", -1));
		// The neutral button starts a market search.
		notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://search?q=WAVES", market.getDataString());
	}

	@Test
	public void startsOnTheLastSelectedTone() {
		// 3 stored runs with last tone 4 ('e'): this start shows no dialog, and RUN_CNT goes up by
		// one to 4.
		ranBefore(3, 4);
		start();
		assertEquals(4, activity.toneGallery.getSelectedItemPosition());
		assertEquals("Tune\n'e'", activity.analyzeButton.getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, prefs().getInt("RUN_CNT", -1));
	}

	@Test
	public void loadingLongerThanTheTimeoutWarns() {
		ranBefore(3, 9);
		controller = org.robolectric.Robolectric.buildActivity(GStrings.class).create();
		activity = controller.get();
		// startTime is moved back after create but before start, so LoadTask finds more than
		// TIMEOUT_MS has passed and shows the warning.
		activity.startTime -= LoadTask.TIMEOUT_MS + 1;
		controller.start().resume().visible();
		waitFor(new Condition() { public boolean met() { return GStrings.initialized; } });
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Initialization has taken too long"));
	}

	@Test
	public void fiftiethRunAsksToRateOrDonate() {
		// With 50 stored runs the rate-or-donate dialog shows, and RUN_CNT becomes 51.
		ranBefore(50, 9);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dlgRun50), shadowOf(dialog).getMessage().toString());
		assertEquals(51, prefs().getInt("RUN_CNT", -1));
		// Each button is pressed in turn and the intent it starts is checked; the positive button,
		// pressed last, dismisses the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=org.lordatec.gstrings", shadowOf(activity).getNextStartedActivity().getDataString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://search?q=donate", shadowOf(activity).getNextStartedActivity().getDataString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void everyTwentyFifthRunAndANewVersionShowTheNotice() {
		// 24 stored runs make this start the 25th, which shows the notice.
		ranBefore(24, 9);
		start();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.WavesNagText));
		// The first screen is torn down and the dialog record cleared, so the next check sees only
		// the second start's dialog; controller is set to null so that stopApp does not destroy it
		// a second time.
		controller.pause().stop().destroy();
		controller = null;
		ShadowAlertDialog.reset();

		// 30 stored runs make this start the 31st, not a multiple of 25, so only RELEASE_VERSION 0
		// can bring up the notice, and afterwards it is stored as 1.
		ranBefore(30, 9);
		prefs().edit().putInt("RELEASE_VERSION", 0).commit();
		start();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.WavesNagText));
		assertEquals(1, prefs().getInt("RELEASE_VERSION", -1));
	}

	@Test
	public void skinsRecolourGalleryButtonsAndGadget() {
		start();
		BitmapSurfaceHolder surface = attachSurface();
		Set<Integer> galleryColours = new HashSet<Integer>();
		Set<Integer> gadgetColours = new HashSet<Integer>();
		// Menu ids 10 to 16 are seven skins. Each must give its own gallery background colour and
		// its own gadget pixel at (5, 5), so both sets end with 7 entries.
		for (int skin = 10; skin <= 16; skin++) {
			assertTrue(shadowOf(activity).clickMenuItem(skin));
			galleryColours.add(((ColorDrawable)activity.toneGallery.getBackground()).getColor());
			gadgetColours.add(surface.bitmap.getPixel(5, 5));
		}
		assertEquals(7, galleryColours.size());
		assertEquals(7, gadgetColours.size());
		// The last skin chosen, 16, gives the buttons the greenish text colour.
		assertEquals(activity.getResources().getColorStateList(R.color.btn_text_greenish).getDefaultColor(),
				activity.playButton.getCurrentTextColor());
		// The skin is saved when the screen pauses.
		controller.pause();
		assertEquals(16, prefs().getInt("SKIN", 0));
		controller.resume();
	}

	@Test
	public void infoShowsTheVersion() {
		start();
		assertTrue(shadowOf(activity).clickMenuItem(GStrings.INFO));
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("gStrings v1.0", shadowOf(info).getTitle().toString());
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(info.isShowing());
	}

	@Test
	public void pickingAToneRelabelsTheButtonsAndRepaintsTheGadget() {
		start();
		attachSurface();
		// After a gallery pick, the buttons are relabelled at once, but the gadget's index changes
		// only after the looper has run a further 500 ms.
		waitFor(new Condition() { public boolean met() { return GadgetThread.displayedToneIdx == 12; } });
		activity.toneGallery.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, Globals.toneListSelected);
		assertEquals("Sound\n'd'", activity.playButton.getText().toString());
		assertEquals(12, GadgetThread.displayedToneIdx);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(5, GadgetThread.displayedToneIdx);
	}

	@Test
	public void aSurfaceWithNoCanvasYetLeavesTheGadgetDrawing() throws Exception {
		feedMicrophone(440);
		start();
		final boolean[] ready = { false };
		BitmapSurfaceHolder surface = new BitmapSurfaceHolder(activity.gadgetView.getWidth(), activity.gadgetView.getHeight()) {
			// as a device's surface that is not ready: it gives no canvas and takes none back
			public Canvas lockCanvas() {
				// With ready false, lockCanvas returns null.
				return ready[0] ? super.lockCanvas() : null;
			}

			public Canvas lockCanvas(Rect dirty) {
				return ready[0] ? super.lockCanvas(dirty) : null;
			}

			public void unlockCanvasAndPost(Canvas canvas) {
				// Throws on a null canvas, so the gadget thread would die if it posted without
				// having locked one.
				if (canvas == null) throw new IllegalArgumentException("no canvas is locked");
			}
		};
		attachSurface(surface);
		activity.analyzeButton.performClick();
		Thread.sleep(300);
		// While no canvas is given, the gadget thread must stay alive.
		assertTrue(GStrings.gadgetThread.isAlive());
		// Once the surface hands out canvases, any non-zero pixel shows that drawing has resumed.
		ready[0] = true;
		final Bitmap drawn = surface.bitmap;
		waitFor(new Condition() {
			public boolean met() {
				int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
				drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
				for (int pixel : pixels) {
					if (pixel != 0) return true;
				}
				return false;
			}
		});
	}

	/**
	 * Polls up to 2000 times, 1 ms apart, for the thread to block on a monitor, and fails if it
	 * never does.
	 */
	private static void waitUntilBlocked(Thread thread) throws InterruptedException {
		for (int i = 0; i < 2000 && thread.getState() != Thread.State.BLOCKED; i++) {
			Thread.sleep(1);
		}
		assertEquals(Thread.State.BLOCKED, thread.getState());
	}

	@Test
	public void aStateChangeJustBeforeTheGadgetWaitsIsNotLost() throws Exception {
		// the needle at rest: with nothing drawn yet, state 0 waits on its lock, holding its state
		Field target = GadgetThread.class.getDeclaredField("centDistanceTarget");
		Field needle = GadgetThread.class.getDeclaredField("centDistanceNeedle");
		target.setAccessible(true);
		needle.setAccessible(true);
		// With the needle already on its target there is nothing to animate, so state 0 stays in
		// its wait.
		needle.setInt(null, target.getInt(null));
		for (int round = 0; round < 5; round++) {
			final GadgetThread gadget = new GadgetThread(new BitmapSurfaceHolder(10, 10));
			Thread setter = new Thread() {
				public void run() {
					gadget.setState(1);
				}
			};
			// Holding gadget.lock blocks both threads on it; when it is released either may take
			// it first, and five rounds vary that order.
			synchronized (gadget.lock) {
				gadget.start();
				waitUntilBlocked(gadget);
				setter.start();
				waitUntilBlocked(setter);
			}
			// setState(1) must return within 2 s, whichever thread took the lock first.
			setter.join(2000);
			assertFalse("setState hangs", setter.isAlive());
			// State 2 is sent before the round's join, which waits at most 2 s.
			gadget.setState(2);
			gadget.join(2000);
		}
	}

	@Test
	public void anUncaughtExceptionIsWrittenAndShownBeforeThePreviousHandler() throws Exception {
		start();
		// start() installs PooExceptionHandler as the default handler. Its previous handler is
		// replaced by a recorder, so the test can see when the throwable is passed on.
		PooExceptionHandler handler = (PooExceptionHandler)Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] passedOn = new Throwable[1];
		handler.mDefaultExceptionHandler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				passedOn[0] = e;
			}
		};
		Thread crashing = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		crashing.start();
		crashing.join();

		// The trace file exists as soon as join returns, that is, it is written while the crashing
		// thread runs.
		File trace = new File(Environment.getExternalStorageDirectory(), "gstrings.trace");
		assertTrue(trace.exists());
		ShadowLooper.idleMainLooper();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(error).getMessage().toString().contains("boom"));
		// The previous handler has not been called while the dialog is showing; only OK passes the
		// throwable on.
		assertNull(passedOn[0]);
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("boom", passedOn[0].getMessage());
	}
}
