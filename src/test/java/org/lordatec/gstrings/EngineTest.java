/*
 * Drives the pitch engine through the main screen's Sound, Tune and Auto buttons, while
 * AppTestCase.feedMicrophone supplies a synthetic sine in real time. Results are read from
 * process-wide state: Globals.toneMeasured, Globals.micIntensity, and GadgetThread's needle target
 * through reflection. Tests wait on those values with waitFor where they can, then press the same
 * button again to stop the engine and check that the screen returns to its idle state. The Sound
 * test swaps in a shadowed AudioTrack so the written samples can be inspected.
 */
package org.lordatec.gstrings;

import static org.junit.Assert.*;

import android.media.AudioTrack;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import org.lordatec.gstrings.gadget.GadgetThread;

/** Sound, Tune and Auto through the main screen's buttons, with the microphone fed by the test. */
public class EngineTest extends AppTestCase {

	/**
	 * Reads GadgetThread's private static centDistanceTarget, the cent offset the needle is
	 * heading for; because the field is static, it is read with a null instance.
	 */
	private static int needleTarget() throws Exception {
		Field f = GadgetThread.class.getDeclaredField("centDistanceTarget");
		f.setAccessible(true);
		return f.getInt(null);
	}

	@Test
	public void tuneMeasuresTheSelectedToneInCents() throws Exception {
		feedMicrophone(440);
		start();
		attachSurface();
		// Pressing Tune disables Sound for as long as it runs.
		activity.analyzeButton.performClick();
		assertEquals(GStrings.ANALYZE_PRESSED, activity.pressedState);
		assertFalse(activity.playButton.isEnabled());
		waitFor(new Condition() { public boolean met() { return Math.abs(Globals.toneMeasured - 440) < 2; } });
		// Gives the gadget time to take up the latest measurement before the needle target is
		// read.
		Thread.sleep(200);
		// A 440 Hz sine on the default tone 'a' must leave the needle target within 5 cents of
		// zero.
		assertTrue("cents " + needleTarget(), Math.abs(needleTarget()) <= 5);

		activity.analyzeButton.performClick();
		assertEquals(GStrings.NONE_PRESSED, activity.pressedState);
		// Stopping resets micIntensity exactly to its initial value.
		assertEquals(Globals.micIntensityInitValue, Globals.micIntensity, 0);
		assertTrue(activity.playButton.isEnabled());
	}

	@Test
	public void autoMovesTheGalleryToTheNearestTone() {
		// 466 Hz is nearest a#, at about 466.16 Hz with a = 440, which is gallery position 10, one
		// past 'a' at 9.
		feedMicrophone(466);
		start();
		attachSurface();
		activity.autoButton.performClick();
		waitFor(new Condition() { public boolean met() { return activity.toneGallery.getSelectedItemPosition() == 10; } });
		assertEquals(10, Globals.toneListSelected);
		assertTrue(activity.analyzeButton.getText().toString().contains("a#"));
	}

	/** Tunes until the measured pitch is near the frequency, then stops. */
	private void tune(final float near) {
		activity.analyzeButton.performClick();
		waitFor(new Condition() { public boolean met() { return Math.abs(Globals.toneMeasured - near) < 2; } });
		activity.analyzeButton.performClick();
	}

	@Test
	public void anOctaveAboveIsTakenAsAHarmonicAndAJumpStartsAfresh() throws Exception {
		feedMicrophone(440);
		start();
		// Measures 440 first so the engine has an earlier result to compare against.
		tune(440);
		// 880 Hz is exactly an octave up; the engine is expected to keep 440, treating the new
		// pitch as a harmonic of the last result.
		feedMicrophone(880);
		activity.analyzeButton.performClick();
		// A fixed wait is used here because the expected outcome is that nothing changes.
		Thread.sleep(1000);
		assertEquals(440, Globals.toneMeasured, 2);
		activity.analyzeButton.performClick();

		// 523.3 Hz is about 1.19 times 440, not a whole multiple of it, so the measurement must
		// move to the new pitch.
		feedMicrophone(523.3);
		tune(523.3f);
	}

	@Test
	public void silenceLeavesTheResultUnchanged() throws Exception {
		// Frequency 0 makes the fed samples all zero.
		feedMicrophone(0);
		start();
		activity.analyzeButton.performClick();
		// Waits for a non-negative micIntensity, then half a second more, before checking that
		// silence has left toneMeasured at 0.
		waitFor(new Condition() { public boolean met() { return Globals.micIntensity >= 0; } });
		Thread.sleep(500);
		assertEquals(0, Globals.toneMeasured, 0);
	}

	@Test
	@Config(shadows = ShadowShortAudioTrack.class)
	public void soundPlaysTheToneUntilPressedAgain() {
		start();
		activity.playButton.performClick();
		AudioTrack track = activity.buttonListener.mTrack;
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		assertFalse(activity.analyzeButton.isEnabled());
		assertFalse(activity.toneGallery.canScroll);
		// the tone's samples stay inside the 16-bit range: no sample wraps round to the other sign
		short[] tone = ShadowShortAudioTrack.written;
		// Neighbouring samples of a tone can only differ by 32768 or more when a value wraps past
		// the 16-bit range, for example 32767 followed by -32768.
		for (int i = 1; i < tone.length; i++) {
			assertTrue("jump at " + i, Math.abs(tone[i] - tone[i - 1]) < 32768);
		}

		activity.playButton.performClick();
		// A second press drops the listener's track, stops the old track and lets the gallery
		// scroll again.
		assertNull(activity.buttonListener.mTrack);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
		assertTrue(activity.toneGallery.canScroll);
	}

	@Test
	public void pauseStopsTheEngineAndResumePressesTheButtonAgain() {
		feedMicrophone(440);
		start();
		activity.autoButton.performClick();
		// Pausing stops the engine, so nothing is pressed, yet appState keeps which button was
		// down.
		controller.pause();
		assertEquals(GStrings.NONE_PRESSED, activity.pressedState);
		assertEquals(GStrings.AUTO_PRESSED, activity.appState);

		controller.resume();
		// The press is repeated through the main looper, so it is idled 100 ms; afterwards Auto is
		// pressed again and appState is cleared.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(GStrings.AUTO_PRESSED, activity.pressedState);
		assertEquals(GStrings.NONE_PRESSED, activity.appState);
	}
}
