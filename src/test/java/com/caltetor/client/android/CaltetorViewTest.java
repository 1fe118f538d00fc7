/*
 * Checks the ad view of Main through the CaltetorStatusListener events it reports. startMain takes
 * the CaltetorView from the ad frame and sets a listener that appends one string per event. The
 * helpers alternate real sleeps with main-looper idles so the fetcher thread's ad can be handed
 * over. Each test first waits for the initial ad and clears events, so assertions see only what
 * follows.
 */
package com.caltetor.client.android;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltetor.client.android.view.CaltetorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lordatec.gstrings.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The ad screen: a shown ad and its refresh, the pending ad of a hidden view, and the end. */
@RunWith(RobolectricTestRunner.class)
public class CaltetorViewTest {
	private final List<String> events = new ArrayList<String>();
	private ActivityController<Main> controller;
	private CaltetorView view;

	private final CaltetorStatusListener recorder = new CaltetorStatusListener() {
		public void onNoFill(int statusCode, String description) {
			events.add("no fill " + statusCode);
		}

		public void onNewAdReceived() {
			events.add("new ad");
		}

		public void onQuestionAvailable() {
			events.add("pending");
		}
	};

	private void startMain() {
		controller = Robolectric.buildActivity(Main.class).setup();
		// Expects the CaltetorView to be the first child of the ad frame.
		view = (CaltetorView)((FrameLayout)controller.get().findViewById(R.id.adFrame)).getChildAt(0);
		view.setListener(recorder);
	}

	private String shownAd() {
		// Returns null unless the view's first child is a TextView.
		return view.getChildAt(0) instanceof TextView ? ((TextView)view.getChildAt(0)).getText().toString() : null;
	}

	/** Lets the fetcher thread hand its ad over, for two seconds at most. */
	private void waitForAd(int count) throws InterruptedException {
		// Stops once count events have arrived, or after 100 turns of 20 ms.
		for (int i = 0; i < 100 && events.size() < count; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Main's first ad, which may come before the test's listener is set. */
	private void waitForFirstAd() throws InterruptedException {
		// Waits on the shown text rather than on events, because this ad may arrive before the
		// listener is set.
		for (int i = 0; i < 100 && shownAd() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Test ad 1 for YOUR_CALTETOR_APP_ID", shownAd());
		events.clear();
	}

	@Test
	public void theAdIsShownAndRefreshedWhileShown() throws Exception {
		startMain();
		waitForFirstAd();
		// Advancing the main looper's clock by 121 seconds runs a refresh posted with any delay up
		// to that.
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		waitForAd(1);
		assertEquals("[new ad]", events.toString());
		assertEquals("Test ad 2 for YOUR_CALTETOR_APP_ID", shownAd());
	}

	@Test
	public void aHiddenViewKeepsTheAdPendingThenReportsNoFill() throws Exception {
		startMain();
		waitForFirstAd();
		view.setVisibility(View.INVISIBLE);
		view.requestFreshAd();
		// One request on the hidden view reports the new ad and then keeps it pending.
		waitForAd(2);
		assertEquals("[new ad, pending]", events.toString());

		// Five more requests still end in pending. The sixth reports no fill with status 6, and it
		// is checked without idling because the report comes within the call.
		for (int retry = 1; retry <= 5; retry++) {
			view.requestFreshAd();
		}
		assertEquals("pending", events.get(events.size() - 1));
		view.requestFreshAd();
		assertEquals("no fill 6", events.get(events.size() - 1));
	}

	@Test
	public void destroyEndsTheAdAndItsRefresh() throws Exception {
		startMain();
		waitForFirstAd();
		// After destroy, no ad is shown, and even 121 seconds later no refresh reports anything.
		controller.pause().stop().destroy();
		assertNull(shownAd());
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals("[]", events.toString());
	}
}
