package org.lordatec.gstrings;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		ActivityController<GStrings> c = Robolectric.buildActivity(GStrings.class).setup();
		GStrings a = c.get();
		for (int i = 0; i < 100 && !GStrings.initialized; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		ShadowLooper.idleMainLooper();
		System.out.println("initialized " + GStrings.initialized + " play=" + (a.playButton == null ? null : a.playButton.getText()));
		assertTrue(GStrings.initialized);
	}
}
