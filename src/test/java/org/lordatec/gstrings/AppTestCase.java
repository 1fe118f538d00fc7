package org.lordatec.gstrings;

import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import org.lordatec.gstrings.engine.AudioDataConsumer;
import org.lordatec.gstrings.gadget.GadgetThread;

/** Starts GStrings as the host does and cleans up the process-wide state after each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public abstract class AppTestCase {
	protected ActivityController<GStrings> controller;
	protected GStrings activity;

	/** Starts the main screen and waits for LoadTask to set up the layout. */
	protected GStrings start() {
		controller = Robolectric.buildActivity(GStrings.class).setup();
		activity = controller.get();
		waitFor(new Condition() { public boolean met() { return GStrings.initialized; } });
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Hands the gadget a surface that draws into a bitmap, as a device does. */
	protected BitmapSurfaceHolder attachSurface() {
		View gadget = activity.gadgetView;
		return attachSurface(new BitmapSurfaceHolder(gadget.getWidth(), gadget.getHeight()));
	}

	protected BitmapSurfaceHolder attachSurface(BitmapSurfaceHolder surface) {
		View gadget = activity.gadgetView;
		activity.gadgetView.surfaceCreated(surface);
		activity.gadgetView.surfaceChanged(surface, PixelFormat.RGBA_8888, gadget.getWidth(), gadget.getHeight());
		return surface;
	}

	/**
	 * The microphone plays a sine of this frequency (0: silence), or a note of it whose harmonics
	 * have these amplitudes, in real time.
	 */
	protected static void feedMicrophone(final double frequency, double... harmonics) {
		final double[] amplitudes = harmonics.length == 0 ? new double[] { 12000 } : harmonics;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long sample = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				int rate = Globals.BUFF_SAMPLE_RATE; // every rate opens here, so the requested one records
				for (int i = 0; i < size; i++, sample++) {
					double value = 0;
					for (int k = 0; k < amplitudes.length; k++) {
						value += amplitudes[k] * Math.sin(2 * Math.PI * frequency * (k + 1) * sample / rate);
					}
					data[offset + i] = (short)value;
				}
				try {
					Thread.sleep(1000L * size / rate);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	protected interface Condition {
		boolean met();
	}

	/** Runs the main looper until the condition is met, for ten seconds at most. */
	protected static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.met() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue("condition not met in time", condition.met());
	}

	@After
	public void stopApp() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (GStrings.pitchDetectThread != null && GStrings.pitchDetectThread.mHandler != null) {
			GStrings.pitchDetectThread.mHandler.getLooper().quit();
		}
		if (GStrings.sampleThread != null) {
			GStrings.sampleThread.setADCState(Globals.ADC_QUITTING);
		}
		GStrings.initialized = false;
		GStrings.gadgetThread = null;
		GStrings.sampleThread = null;
		GStrings.pitchDetectThread = null;
		Globals.toneMeasured = Globals.TONE_MEASURED_INITVALUE;
		Globals.hasRunSinceMicIntensityReset = false;
		GadgetThread.displayedToneIdx = 0;
		Globals.toneListSelected = Globals.PREF_DEFAULT_LAST_SELECTED_TONE;
		AudioDataConsumer.mLastFewResults = new float[AudioDataConsumer.TRACKED_RESULT_CNT];
		ShadowAudioRecord.clearSource();
	}
}
