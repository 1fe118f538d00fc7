/*
 * Sets up a full-screen activity with no title bar, loads its layout and adds a CaltetorView to
 * the layout's ad frame. It then wires a status listener and the expand direction, and asks for
 * the first ad straight away. When the activity is destroyed, the view is told to release its
 * current ad and cancel any pending refresh.
 */
package com.caltetor.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.caltetor.client.android.view.CaltetorView;

import org.lordatec.gstrings.R;

public class Main extends Activity {

	private CaltetorView adView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView below, or Android throws when
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        setContentView(R.layout.caltetor_main);
        
        FrameLayout adFrame = (FrameLayout)findViewById(R.id.adFrame);
        adView = new CaltetorView(this, "YOUR_CALTETOR_APP_ID", true);
        adView.setListener(new MainStatusListener(this));
        adView.setExpandDirection(CaltetorView.EXPAND_BOTTOM_TO_TOP);
        adFrame.addView(adView);
        
        adView.requestFreshAd();
    }

	@Override
	protected void onDestroy() {
		// adView is still null if onCreate never reached its construction.
		if (adView != null) {
			adView.onDestroy();
		}
		super.onDestroy();
	} 
}
