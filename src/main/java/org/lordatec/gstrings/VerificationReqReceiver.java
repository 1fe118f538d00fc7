/*
 * Handles a broadcast whose action is "org.lordatec.gstrings.PV" and ignores a null intent or any
 * other action. It reads the signatures of the gstrings package and, when the first signature's
 * hashCode equals signatureHashBase minus hashOffset, sends an OLD_NO_ADS broadcast, but only if
 * the ad manager reports the "disable_ads" property.
 */
package org.lordatec.gstrings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VerificationReqReceiver extends BroadcastReceiver {
	int signatureHashBase = -894045210;
	int hashOffset = 0x00000008;
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		if (intent == null || !"org.lordatec.gstrings.PV".equals(intent.getAction()))
			return;
			
		try {
		    // If the package is not installed, NameNotFoundException is caught and ignored, so no
		    // broadcast is sent.
		    PackageInfo packageInfo = context.getPackageManager().getPackageInfo("org.lordatec.gstrings", PackageManager.GET_SIGNATURES);
		    
	        if (packageInfo.signatures[0].hashCode() == (signatureHashBase - hashOffset))
	        	sendNoAdsBroadcast();    
		    
		} catch (PackageManager.NameNotFoundException e) {
		}
    }
    
    void sendNoAdsBroadcast() {
    	// broadcast OLD_NO_ADS when the ad manager reports the "disable_ads" property
		if (GStringsApp.getInstance().getAdManager().checkProperty("disable_ads")) {
			Intent i = new Intent("org.lordatec.gstringsng.OLD_NO_ADS");
			GStringsApp.getInstance().sendBroadcast(i);
		}
    }
}
