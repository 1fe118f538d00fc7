package org.lordatec.gstrings;

import android.app.Application;
import android.content.Intent;

import org.lordatec.gstrings.billing.BillingHelper;
import org.lordatec.gstrings.billing.BillingService;
import org.lordatec.gstrings.billing.BillingTracker;

import unnamed.AdManager;
import unnamed.FreeAdManager;
import unnamed.PremiumAdManager;

/*
 * Serves as an application-wide state repository. Instead of using static 
 * variables, you can get the static instance of app via getInstance().
 * Recall that the application context is shared among all activities.
 * To access the Application instance from activities call getApplication().
 * This provides a central interface for accessing singletons and state 
 * that need to live the lifetime of the process.
 * 
 */

public class GStringsApp extends Application {
	private AdManager adManager;
	
	private BillingService billingService;
	private BillingHelper billingHelper;
	public BillingTracker billingTracker = new BillingTracker();
	
	static GStringsApp instance = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		// an uncaught exception is written to gstrings.trace and shown before the previous handler runs
		Thread.setDefaultUncaughtExceptionHandler(new PooExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
		AppConfig.init();
		
		initAdManager();
	}
	
	public static GStringsApp getInstance() {
		return instance;
	}
	
	public AdManager getAdManager() {
		return adManager;
	}
	
	public void initAdManager() {
		if (AppConfig.isPremium())
			adManager = new PremiumAdManager();	
		else {
			adManager = new FreeAdManager();
			adManager.init();
		}
	}
	
	public BillingHelper getBillingHelper() {
		if (billingHelper == null)
			billingHelper = new BillingHelper(this);
		
		return billingHelper;
	}
	
	public BillingService getBillingService() {
		if (billingService == null) {
			billingService = new BillingService();
			billingService.setContext(this);
		}
		
		return billingService;
	}
	
	public void stopBillingService() {
		if (billingService != null) {
			billingService.release();
			billingService.setCallback(null, 0);
			
			stopService(new Intent(this, BillingService.class));
			billingService = null;
		}
	}	
}
