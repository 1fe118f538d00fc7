/*
 * Tests the ad area, the purchase check and the verification receiver on top of AppTestCase's
 * start, activity and controller. Purchases are written straight into the "tuner_bolt" preferences
 * that FreeAdManager reads. Whether the purchase is recorded before or after start decides which
 * path is tested: a notice built without ads, or ads removed while running.
 */
package org.lordatec.gstrings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The ad area, the purchase check behind the billing stand-in, and the verification receiver. */
public class AdsBillingTest extends AppTestCase {

	/** Test code alone records a purchase. */
	private static void recordPurchase(String itemId) {
		// commit writes synchronously, so the purchase is in place before start or a restore reads
		// it.
		purchases().edit().putBoolean(itemId, true).commit();
	}

	private static SharedPreferences purchases() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("tuner_bolt", Context.MODE_PRIVATE);
	}

	@Test
	public void theAdIsAskedInTheSkinsColoursAndItsLabelGoesOnDestroy() {
		start();
		// The background colour is sent as a hex string extra.
		assertEquals("202020", activity.adView.request.extras.get("color_bg"));
		assertEquals(Globals.adKeywords, activity.adView.request.keywords);
		LinearLayout ads = activity.adContainer;
		assertTrue(((TextView)ads.getChildAt(0)).getText().toString().endsWith("[ad supported]"));
		// a new skin asks for the ad again in place of the old one
		assertTrue(shadowOf(activity).clickMenuItem(11));
		assertTrue(shadowOf(activity).clickMenuItem(12));
		ShadowLooper.idleMainLooper();
		// Changing the skin replaces the ad instead of adding a second one, so the container still
		// holds one child.
		assertEquals(1, ads.getChildCount());

		controller.pause().stop().destroy();
		controller = null;
		// Destroying the activity empties the container, including the label.
		assertEquals(0, ads.getChildCount());
	}

	@Test
	public void restoringFindsNoPurchaseAndTheAdsStay() {
		start();
		// The flag shows that restoring at start has already run.
		assertTrue(purchases().getBoolean("db_initialized", false));
		assertFalse(GStringsApp.getInstance().getAdManager().isPurchased("disable_ads"));
		assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
	}

	@Test
	public void aPurchaseRecordedWhileRunningRemovesTheAdArea() {
		start();
		LinearLayout ads = activity.adContainer;
		recordPurchase("disable_ads");
		// The billing change reaches GStrings through a posted runnable, so the looper must be
		// idled before the checks.
		GStringsApp.getInstance().getBillingService().restoreTransactions();
		ShadowLooper.idleMainLooper();
		// The field is cleared, and the reference kept beforehand shows the old area was set to
		// GONE rather than removed from view.
		assertNull(activity.adContainer);
		assertEquals(View.GONE, ads.getVisibility());
	}

	@Test
	public void withAdsRemovedTheNoticeSaysSo() {
		// Recorded before start, so the notice is built with the ads-removed text.
		recordPurchase("disable_ads");
		start();
		assertNull(activity.adContainer);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.WavesNagTextAdsRemoved),
				((TextView)notice.findViewById(R.id.WavesNagText)).getText().toString());
	}

	@Test
	public void theReceiverSendsNothingOnAWrongActionOrSignature() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		recordPurchase("disable_ads");
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Replaces the package's signatures so that the signature check fails.
		info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
		VerificationReqReceiver receiver = new VerificationReqReceiver();

		receiver.onReceive(app, new Intent("org.lordatec.gstrings.OTHER"));
		receiver.onReceive(app, new Intent("org.lordatec.gstrings.PV"));
		// Neither a foreign action nor the PV action with a wrong signature may send a broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
