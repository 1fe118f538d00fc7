package org.lordatec.gstrings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.DialogPreferenceResetDefaults;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.lordatec.gstrings.billing.BillingManager;
import org.lordatec.gstrings.engine.AudioDataBuffer;
import org.lordatec.gstrings.engine.AudioDataConsumer;
import org.lordatec.gstrings.engine.AudioDataProducer;
import org.lordatec.gstrings.gadget.GadgetSV;
import org.lordatec.gstrings.gadget.GadgetThread;
import org.lordatec.gstrings.gadget.ToneGallery;
import org.lordatec.gstrings.settings.SettingsActivity;
import org.lordatec.gstrings.settings.Temperaments;

public class GStrings extends Activity {
	public static GStrings instance = null;
	/**
	 * When set, onCreate() skips the splash screen and the asynchronous load task
	 * and sets up the layout directly.
	 */
	static boolean initialized = false;

	public static GadgetThread gadgetThread;
	public static AudioDataConsumer sampleThread;
	/** detects freq & note (given ready samples) */
	public static AudioDataProducer pitchDetectThread;
	public static AudioDataBuffer sampleBuffer;
	/** number of times the app has been started */
	public int runCount;
	/** last version code that ran, as saved in preferences */
	public int releaseVersion;
	private static final float baseFrequency = Globals.default_tones[0];
	private static final float logOfTwo = (float) Math.log(2.0);
	public GadgetSV gadgetView;

	public Button playButton, analyzeButton, autoButton;
	private View bottomButtons, leftButtons, rightButtons;
	private ImageView separatorImage, adSeparatorImage;

	public LinearLayout rootContainer;
	LinearLayout adContainer;
	private LinearLayout adContainerContainer;

	public ToneGallery toneGallery;

	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	Resources resources;

	/** enables ads*/
	public AdView adView;

	/** observer registered with the billing manager*/
	private ButtonClickListener billingListener;

	/** used to make code run in UI thread*/
	private Handler handler;

	/** one button listener for all buttons*/
	public UserEventListener buttonListener;

	// need to know about those for handling non-restore state saving
	public static final int
		NONE_PRESSED	= 0,
		PLAY_PRESSED	= 1,
		ANALYZE_PRESSED	= 2,
		AUTO_PRESSED	= 3;

	public int pressedState = NONE_PRESSED;
	
	public int skin = Globals.M_SKIN_DEFAULT;
	public long startTime = 0;

	public long lastUpdateTime = 0;
	public String lastPressedButton;
	
	/** asynch load & calibrate (run @background)*/
	LoadTask loadTask = null;
	/** app state: used to restore app if interrupted by another activity */
	public int appState = NONE_PRESSED;

	/** set on first run, and when the activity is destroyed */
	public boolean firstRun = false;

	/** GUI handler*/
	public final UiHandler uiHandler = new UiHandler();

	// dialogs (constants)
	static final int
		DLG_FIRST_RUN		= 0,		// first run thank you note 
		DLG_GOPRO			= 1,		// request at 50 runs
		DLG_TIMEOUT_WARNING = 2,		// asynch loadTask exceeds timeout
		DLG_UPGRADE			= 4,		// upgrade dialog notification 
		DLG_BOOST_RESPONSE	= 5,
		DLG_BOOST_PRECISION	= 6;
	private static final int
		DLG_INFO			= 7,
		DLG_X_APP_WAVES_NAG	= 8;

	/**
	 * Hides ads if they have been removed.
	 * NOTE: must be called ON UI thread only!
	 */
	final void hideAdsIfDisabled() {
		boolean adsRemoved = GStringsApp.getInstance().getAdManager().isPurchased("disable_ads");
		if(adContainer != null) {
			if(adsRemoved) {
				removeAdView();
				// this is how to remove the group container effectively:
				adContainer.setVisibility(View.GONE);
				adContainer = null;
			}
		}
	}

	/**
	 * Applies the extras of an intent received from an external app (skin and optimization setting).
	 */
	private void applyIntentExtras(Resources res, Intent intent, SharedPreferences.Editor editor) {
		if(intent != null && editor != null) {
			final String[] items = res.getStringArray(R.array.OptimizeForValues);
			boolean nonZeroValue = false;

			// skin: 
			int intExtra = intent.getIntExtra("org.lordatec.gstrings.SKIN", -1);
			intExtra += Globals.M_SKIN_DEFAULT; // (skin values start from 10)...
			if(Globals.M_SKIN_DEFAULT <= intExtra && intExtra <= 16) {
				editor.putInt("SKIN", intExtra);
				nonZeroValue = true;
			}

			// optimize for:
			intExtra = intent.getIntExtra("org.lordatec.gstrings.OPT_FOR", -1);
			if(0 <= intExtra && intExtra < items.length) {
				editor.putString(res.getString(R.string.prefOptimizeFor_key), items[intExtra]);
				nonZeroValue = true;
			}

			if(nonZeroValue)
				editor.commit();
		}
	}

	/** Initialize activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any setContentView call, because the window feature cannot be requested
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// The static instance and Globals.refGStrings point at the newest activity, so after a
		// restart they refer to this object, not the destroyed one.
		instance = this;
		Globals.refGStrings = instance;
		Globals.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		Globals.LCD_DIP_SCALING_FACTOR = this.getResources().getDisplayMetrics().density;
		
		this.startTime = System.currentTimeMillis();
		// On a cold start the splash stays up while LoadTask works in the background; once
		// initialized, the real layout is set at the end of onCreate.
		if(!initialized) {
			setContentView(R.layout.splash);
		}

		resources = getResources();
		prefs = getSharedPreferences(Globals.PREF_NAME, MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// Applied before the prefs are read below, so a skin or optimization passed by another app
		// takes effect on this same start.
		applyIntentExtras(resources, getIntent(), prefsEditor);

		skin = prefs.getInt("SKIN", Globals.M_SKIN_DEFAULT);
		// -1 means the counter was never stored, which marks the very first run.
		runCount = prefs.getInt(Globals.PREF_KEY_RUN_CNT, -1);
		if(runCount == -1) {
			// 1st time run
			firstRun = true;
			int whichDialog = (AppConfig.apiLevel >= 9 ? DLG_X_APP_WAVES_NAG : DLG_FIRST_RUN);
			showDialog(whichDialog);
			runCount = 1;
			// Resets all preferences to their defaults on the first run.
			DialogPreferenceResetDefaults.resetPreferences(prefsEditor, getResources());
		} else if(runCount == 50) {
			// At exactly 50 the count still moves on to 51, so this dialog shows only once.
			showDialog(DLG_GOPRO);
			runCount++;
		} else { 
			runCount++;
		}

		prefsEditor.putInt(Globals.PREF_KEY_RUN_CNT, runCount);

		// A missing NDK preference reads as -1, which is taken to mean the stored settings are not
		// usable, so defaults are written again.
		Globals.ndkSetting = (short)Integer.parseInt(prefs.getString(resources.getString(R.string.prefNDK_key), "-1"));
		if(Globals.ndkSetting == -1) {
			DialogPreferenceResetDefaults.resetPreferences(prefsEditor, getResources());
			Toast.makeText(this, "loading default settings, sorry about the inconvenience..", Toast.LENGTH_LONG).show();
		}

		releaseVersion = prefs.getInt("RELEASE_VERSION", -1);
		// Stays -1 if the package lookup fails.
		int versionCode = -1;
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			versionCode = info.versionCode;
			Globals.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A new version code is stored and announced, but not on the very first run, which has
		// already shown its own dialog.
		if(releaseVersion != versionCode) {
			releaseVersion = versionCode;
			prefsEditor.putInt("RELEASE_VERSION", releaseVersion);
			if(runCount != 1) {
				int whichDialog = (AppConfig.apiLevel < 9 ? DLG_UPGRADE : DLG_X_APP_WAVES_NAG);
				showDialog(whichDialog);
			}
		} else {
			// The count here is already incremented, so the nag shows on runs 25, 50, 75 and so
			// on.
			if(runCount % 25 == 0 && AppConfig.apiLevel >= 9) {
				showDialog(DLG_X_APP_WAVES_NAG);
			} 
		}

		// One commit saves the run count, any defaults and the release version together.
		prefsEditor.commit();

		if(!initialized) {
			loadTask = new LoadTask(this);
			loadTask.execute();
		} else {
			setupLayout(resources);
		}

		if(savedInstanceState != null) {
			// restored later, in onResume
			appState = savedInstanceState.getInt(STATE_KEY);
			if(appState != NONE_PRESSED) {
				lastPressedButton = savedInstanceState.getString(BUTTON_STATE_KEY);
			}
		} 
	}

	/**
	 * Releases the currently pressed button (if any) and remembers it as the app state.
	 */
	public void restorePressedButton() {
		// Sends a click to the button that is pressed now and records which one it was in
		// appState, so it can be pressed again on resume.
		if(pressedState != NONE_PRESSED) {
			Button target = null;
			switch(pressedState) {
			case PLAY_PRESSED:
				appState = PLAY_PRESSED;
				target = playButton;
				break;
			case ANALYZE_PRESSED:
				appState = ANALYZE_PRESSED;
				target = analyzeButton;
				break;
			case AUTO_PRESSED:
				appState = AUTO_PRESSED;
				target = autoButton;
				break;
			}
			// sync until true stop...
			if(target != playButton) {
				// For analyze and auto, the UI thread holds AudioDataProducer.lock and waits until
				// something notifies on it, so onPause returns only after pitch detection has
				// stopped. The play button is clicked without waiting.
				synchronized(AudioDataProducer.lock) {
					buttonListener.onClick(target);
					try {
						AudioDataProducer.lock.wait();
					} catch (InterruptedException e) {
						// Nothing
					}
				}
			} else {
				buttonListener.onClick(target);
			}
		} else { // none have been pressed so the app's in neutral/ready state...
			appState = NONE_PRESSED;
		}
	}
	
	/** Handle android app events for freezing states... */
	@Override
	public void onPause() {
		super.onPause();
		prefsEditor.putInt("SKIN", skin);
		prefsEditor.putInt(Globals.PREF_KEY_LAST_SELECTED_TONE, Globals.toneListSelected);
		prefsEditor.commit();

		// Runs after skin and tone are saved and before the gadget is paused.
		restorePressedButton();

		GadgetThread.paused = true;
		GStringsApp.getInstance().billingTracker.onActivityPause();
	}

	static final String
		BUTTON_STATE_KEY = "GSTRINGS_LAST_PRESSED_BUTTON_STATE",
		STATE_KEY        = "GSTRINGS_APP_STATE";

	/** Saves the app state on the bundle */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		int state;

		// Before onPause, pressedState is still current; after it, restorePressedButton has
		// released the button and moved its state into appState.
		if(!GadgetThread.paused) {
			state = pressedState; // most recent possible state
		} else {
			state = appState;
		}

		outState.putInt(STATE_KEY, state);
		if(state != NONE_PRESSED) {
			// The button key is stored only when a button was pressed, and onCreate reads it back
			// only in that case.
			outState.putString(BUTTON_STATE_KEY, UserEventListener.lastButtonText);
		}
	}

	/** Handle android app events for unfreezing/restoring states...*/
	@Override
	public void onResume() {
		super.onResume();
		// cleared here so that onSaveInstanceState tells a running activity from a paused one
		GadgetThread.paused = false;

		Globals.PREF_INTENSITY_MAX = prefs.getFloat(Globals.PREF_KEY_INTENSITY_MAX, 33333.0F);
		Globals.PREF_INTENSITY_THRESHOLD_PERCENT = prefs.getInt(Globals.PREF_KEY_INTENSITY_THRESHOLD_PERCENT, Globals.PREF_DEFAULT_INTENSITY_THRESHOLD_PERCENT);
		// Index into Temperaments.names; 0 is the default and gives no warning.
		Globals.temperament = Integer.parseInt(prefs.getString(resources.getString(R.string.prefTemperament_key), "0"));
		if(Globals.temperament != 0) {
			Toast.makeText(this, "Warning, using temperament: " + Temperaments.names[Globals.temperament], Toast.LENGTH_LONG).show();
		}

		if(appState != NONE_PRESSED) {
			// restore the pressed button shortly after
			View target = findViewById(R.id.rootContainer);
			if(target != null) {
				// Waits 50 ms so the layout is in place before the button is pressed again. If the
				// current layout has no rootContainer, the state is not restored.
				target.postDelayed(new RestoreStateRunnable(this, appState), 50);
			}
		}
		
		GStringsApp.getInstance().billingTracker.onActivityResume(this);
	}

	@Override
	public void onDestroy() {
		if(gadgetThread != null) {
			// Tells the gadget thread to stop, then keeps joining, even after interrupts, until it
			// has ended, so it never draws into a view that is gone.
			gadgetThread.setState(Globals.GT_QUITTING);
			boolean retry = true;
			while(retry) {
				try {
					gadgetThread.join();
					retry = false;
				} catch (InterruptedException e) {
					// Nothing...
				}
			}
			gadgetThread = null;
		}
		if(loadTask != null) {
			// Any activity that ever started a LoadTask flags firstRun here.
			firstRun = true;
			AsyncTask.Status status = loadTask.getStatus();
			if(status.equals(AsyncTask.Status.RUNNING) || status.equals(AsyncTask.Status.PENDING)) {
				// Cancels a load that is still pending or running, then blocks on get() until it
				// ends. The exception from get(), such as a cancellation, is ignored.
				loadTask.cancel(true);
				try {
					loadTask.get();
				} catch (Exception e) {
					// Nothing
				}
			}
		}

		// Drops every managed dialog so none is recreated against this destroyed activity.
		this.removeDialog(DLG_FIRST_RUN);
		this.removeDialog(DLG_GOPRO);
		this.removeDialog(DLG_UPGRADE);
		this.removeDialog(DLG_BOOST_PRECISION);
		this.removeDialog(DLG_BOOST_RESPONSE);
		this.removeDialog(DLG_TIMEOUT_WARNING);
		this.removeDialog(DLG_INFO);
		this.removeDialog(DLG_X_APP_WAVES_NAG);
		
		uiHandler.removeMessages(Globals.MSG_GADGET_INITED);
		// Runs before super.onDestroy, while the ad container is still attached.
		removeAdView();
		super.onDestroy();
	}

	/**
	 * Finishes the settings activity too.
	 */
	@Override
	public void finish() {
		// SettingsActivity is started with this request code, so the settings screen closes along
		// with this one.
		finishActivity(Globals.SETTINGS_ACTIVITY_REQ_CODE);
		super.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id not handled below gives null.
		Dialog dialog = null;
		switch (id) {
		case DLG_FIRST_RUN:
			dialog = new AlertDialog.Builder(this)
			.setTitle("Notification")
			.setMessage(resources.getString(R.string.dlgRun01))
			.setPositiveButton(android.R.string.ok, new RunNoticeListener(this))
			.create();
			break;
		case DLG_GOPRO:
			dialog = new AlertDialog.Builder(this)
			.setTitle("Notification")
			.setMessage(resources.getString(R.string.dlgRun50))
			.setPositiveButton("Close", new CloseRateDonateListener(this))
			.setNeutralButton("Rate", new RateListener(this))
			.setNegativeButton("Donate", new DonateListener(this))
			.create();
			break;
		case DLG_UPGRADE:
			LayoutInflater inflater = LayoutInflater.from(this);
			View upgradeLayout = inflater.inflate(R.layout.upgrade, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle("Thanks for updating!")
			.setView(upgradeLayout)
			.setPositiveButton("Close", new UpgradeCloseListener(this))
			.setNeutralButton("Rate", new UpgradeRateListener(this))
			.create();
			break;
		case DLG_BOOST_RESPONSE:
			dialog = new AlertDialog.Builder(this)
			.setTitle("Warning")
			.setMessage("You have opted to boost" + " responsiveness (sampling speed will be doubled)." +
					"\n\nPlease note that depending on the quality of your hardware (A/D converter) you may " +
					"get 'jumpier' results. If this was the case, try boosting the precision instead, " +
					"or revert to boosting battery life with normal (11k) sampling.")
					.setPositiveButton(android.R.string.ok, new BoostResponsivenessListener(this))
					.create();
			break;
		case DLG_BOOST_PRECISION:
			dialog = new AlertDialog.Builder(this)
			.setTitle("Warning")
			.setMessage("You have opted to boost" + " precision (sampling speed will be doubled)." +
					"\n\nPlease note that depending on the quality of your hardware (A/D converter) you may " +
					"get 'jumpier' results. If this was the case, revert to boosting battery life with normal (11k) sampling.")
					.setPositiveButton(android.R.string.ok, new BoostPrecisionListener(this))
					.create();
			break;
		case DLG_TIMEOUT_WARNING:
			dialog = new AlertDialog.Builder(this)
			.setTitle("Warning")
			.setMessage("Initialization has taken too long. You may have background processes using your CPU.\n\nFor best results, please stop these processes, as pitch detection is a CPU intensive task.")
			.setPositiveButton(android.R.string.ok, new TimeoutWarningListener(this))
			.create();
			break;
		case DLG_INFO:
			AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this);

			// Define dialog view layout/style
			TextView info = new TextView(this);
			float density = this.getResources().getDisplayMetrics().density;
			// Padding is given in dp and turned into pixels. At density 1.5, 15 dp gives (int)22.5
			// = 22 px.
			int paddingLeft = (int) ( 15 * density);
			int paddingTop  = (int) (  3 * density);
			int paddingRest = (int) (  7 * density);
			info.setPadding(paddingLeft, paddingTop, paddingRest, paddingRest);
			info.setText(this.getResources().getString(R.string.infoText));
			Linkify.addLinks(info, Linkify.ALL);
			info.setTextColor(resources.getColor(android.R.color.primary_text_dark));
			
			ScrollView layout = new ScrollView(this);
			layout.addView(info);
			
			infoBuilder.setTitle("gStrings v" + Globals.versionName)
			.setIcon(this.getResources().getDrawable(R.drawable.icon))
			.setView(layout)
			.setPositiveButton(android.R.string.ok, new InfoOkListener(this))
			.setNeutralButton("Try WAVES!", new TryWavesListener(this));
			
			dialog = infoBuilder.create();
			break;
		case DLG_X_APP_WAVES_NAG:
			boolean adsRemoved = GStringsApp.getInstance().getAdManager().isPurchased("disable_ads");
			inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.nag_dlg_waves, null);
			TextView nagText = (TextView) view.findViewById(R.id.WavesNagText);
			nagText.setText(this.getResources().getString((adsRemoved ? R.string.WavesNagTextAdsRemoved : R.string.WavesNagTextAdsShowing)));
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_waves)
			.setTitle("(!) Notice")
			.setView(view)
			.setPositiveButton(android.R.string.cancel, new NagCancelListener(this))
			.setNeutralButton("Try WAVES!", new NagWavesListener(this))
			.create();
			break;
		}
		return dialog;
	}

	/**
	 * Computes the note frequencies and the cents lookup table for the given reference note/frequency and temperament.
	 */
	public void calibrate(int referenceNote, float referenceFreq, int temperament, short bufferSizeCalc, final LoadTask task) {
		int divisions = 10;

		// 84 notes, seven octaves of 12 semitones.
		Globals.tones = new float[84];

		// redefine a (true) center for logarithm
		final float f0 = fromCents(adjustReferenceFrequency(referenceNote, referenceFreq));

		// One cent offset per pitch class, chosen by the temperament; i % 12 picks the class for
		// each note.
		float[] detunedA0 = Temperaments.centOffsets[temperament];

		// 84 values initialized:
		for(int i = 0; i < 84; i++)
			Globals.tones[i] =  Math.round(divisions * f0 * 
					Math.pow(2, (i * 100 + detunedA0[i % 12]) / 1200.0)) / (divisions * 1.0f);

		// The cents table is indexed in tenths of a hertz. If the lowest note were 27.5 Hz,
		// MIN_FREQ_TENTHS would be 275.
		Globals.MIN_FREQ_TENTHS = (int)(divisions * Globals.tones[0]);
		// Covers up to the highest note with 2 extra slots; entries below MIN_FREQ_TENTHS are left at 0.
		Globals.MAX_FREQ_TENTHS = (int)(divisions * Globals.tones[83]) + 2;

		int[] table = (Globals.pitchCents = new int[Globals.MAX_FREQ_TENTHS]);

		int modVal = Globals.MAX_FREQ_TENTHS / 6;
		for(int i=Globals.MIN_FREQ_TENTHS; i<Globals.MAX_FREQ_TENTHS; i++) {
			// Cents above the lowest note. With MIN_FREQ_TENTHS 275, table[550] = 1200, one octave up.
			table[i] = (int) (1200 * (Math.log(((double)i) / (Globals.MIN_FREQ_TENTHS)) / logOfTwo));
			// report progress
			if(i % modVal == 0 && task != null) {
				// Sent at every sixth of the table. For i = modVal the progress is 10, and the
				// final report is around 50 or 60.
				task.reportProgress(i * divisions / modVal);
			}
		}

		// redefine tonesText...
		for(int i=0; i<Globals.tonesText.length; i++)
			Globals.tonesText[i] = Float.toString(Globals.tones[i]);
	}

	/**
	 * Computes the offset in cents of the desired reference frequency from the reference note,
	 * moving the reference note up by octaves until the offset is within half an octave.
	 * 
	 * @param referenceKey
	 *            The array index of the reference frequency
	 * @param referenceValue
	 *            The desired reference frequency value
	 */
	private float adjustReferenceFrequency(int referenceKey,
			float referenceValue) {
		float referenceCents = toCents(referenceValue);
		float result = referenceCents - 
				toCents(Globals.default_tones[referenceKey]);
		// The key only ever moves up by whole octaves (12 entries), so the loop ends only if the
		// target is no more than 600 cents below the starting note. Each pass needs an entry 12
		// further on in default_tones.
		while (Math.abs(result) > 600) {
			referenceKey += 12;
			result = referenceCents - toCents(Globals.default_tones[referenceKey]);
		}
		return result;
	}

	/**
	 * Utility to convert a frequency in Hz to cents
	 *
	 * @param measuredFrequency
	 *            The frequency in Hz
	 * @return The number of cents for the given frequency
	 */
	private float toCents(float measuredFrequency) {
		// n / f0 = 2^x
		return (float) (1200 * Math.log(measuredFrequency / baseFrequency) / logOfTwo);
	}

	/**
	 * utility to convert cents to a frequency in Hz
	 *
	 * @param measuredCents
	 *            The cents measurement
	 * @return The frequency in Hz
	 */
	private float fromCents(float measuredCents) {
		// 2^x * f0 = n
		return (float) (baseFrequency * Math.exp((logOfTwo * measuredCents) / 1200));
	}

	/** Menu item ids */
	public static final int
	SETTINGS  = 0,
	SKINS     = 1,
	INFO      = 2;

	/** Creates the menu items & submenus...*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, SETTINGS, Menu.NONE, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
		SubMenu skins = menu.addSubMenu(Menu.NONE, SKINS, Menu.NONE, "Skins");
		skins.setIcon(android.R.drawable.ic_menu_edit);
		// Skin item ids are the skin values 10 to 16 themselves, clear of the SETTINGS, SKINS and
		// INFO ids 0 to 2.
		skins.add(Menu.NONE, Globals.M_SKIN_DEFAULT, Menu.NONE, "Default");
		skins.add(Menu.NONE, Globals.M_SKIN_LIGHTBLUE, Menu.NONE, "Bluish");
		skins.add(Menu.NONE, 16, Menu.NONE, "Greenish");
		skins.add(Menu.NONE, Globals.M_SKIN_APRICOT, Menu.NONE, "Apricot");
		skins.add(Menu.NONE, Globals.M_SKIN_RED, Menu.NONE, "Red");
		skins.add(Menu.NONE, Globals.M_SKIN_BLUE, Menu.NONE, "Blue");
		skins.add(Menu.NONE, Globals.M_SKIN_REDTINT, Menu.NONE, "Redtint");
		menu.add(Menu.NONE, INFO, Menu.NONE, "Info").setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	public void applySkin(int skin) {
		this.skin = skin;
		int ColorSkinGadgetBG = resources.getColor(R.color.SKIN_DEFAULT_GadgetViewBG);
		int ColorSkinToneGalleryBG = resources.getColor(R.color.SKIN_DEFAULT_ToneGalleryBG);
		// A color state list resource id, not a color value.
		int selectedTextColor = R.color.btn_text_default;
		switch(this.skin) {
		case Globals.M_SKIN_LIGHTBLUE:
			ColorSkinToneGalleryBG = resources.getColor(R.color.SKIN_BLUEPASTEL_ToneGalleryBG);
			ColorSkinGadgetBG = resources.getColor(R.color.SKIN_BLUEPASTEL_GadgetViewBG);
			break;
		case 16:
			ColorSkinToneGalleryBG = resources.getColor(R.color.SKIN_GREENPASTEL_ToneGalleryBG);
			ColorSkinGadgetBG = resources.getColor(R.color.SKIN_GREENPASTEL_GadgetViewBG);
			selectedTextColor = R.color.btn_text_greenish;
			break;
		case Globals.M_SKIN_BLUE:
			ColorSkinToneGalleryBG = resources.getColor(R.color.SKIN_BLUE_ToneGalleryBG);
			ColorSkinGadgetBG = resources.getColor(R.color.SKIN_BLUE_GadgetViewBG);
			break;
		case Globals.M_SKIN_APRICOT:
			ColorSkinToneGalleryBG = resources.getColor(R.color.SKIN_APRICOT_ToneGalleryBG);
			ColorSkinGadgetBG = resources.getColor(R.color.SKIN_APRICOT_GadgetViewBG);
			break;
		case Globals.M_SKIN_REDTINT:
			ColorSkinToneGalleryBG = resources.getColor(R.color.SKIN_REDTINT_ToneGalleryBG);
			ColorSkinGadgetBG = resources.getColor(R.color.SKIN_REDTINT_GadgetViewBG);
			break;
		case Globals.M_SKIN_RED:
			ColorSkinToneGalleryBG = resources.getColor(R.color.SKIN_RED_ToneGalleryBG);
			ColorSkinGadgetBG = resources.getColor(R.color.SKIN_RED_GadgetViewBG);
			break;
		case Globals.M_SKIN_DEFAULT: // default
			break;
		}

		// The ad background keeps the gadget color taken here, before the three skins below swap
		// the container colors.
		int gadgetCenterSeparatorColor = ColorSkinGadgetBG,
		adContainerBGColor = ColorSkinGadgetBG
		;
		// apricot, red and redtint skins use the tone gallery color for the button containers
		if(this.skin == Globals.M_SKIN_APRICOT || this.skin == Globals.M_SKIN_RED || this.skin == Globals.M_SKIN_REDTINT)
			ColorSkinGadgetBG = gadgetCenterSeparatorColor = ColorSkinToneGalleryBG;

		// Load skin settings
		ColorStateList buttonTextColor = resources.getColorStateList(selectedTextColor);
		playButton.setTextColor(buttonTextColor);
		playButton.setBackgroundResource(R.drawable.btn_frame_default);
		analyzeButton.setTextColor(buttonTextColor);
		analyzeButton.setBackgroundResource(R.drawable.btn_frame_default);
		autoButton.setTextColor(buttonTextColor);
		autoButton.setBackgroundResource(R.drawable.btn_frame_default);
		// Only the containers of the current orientation exist; setupLayout sets the others to
		// null.
		if(bottomButtons != null)
			bottomButtons.setBackgroundColor(ColorSkinGadgetBG);
		if(leftButtons != null)
			leftButtons.setBackgroundColor(gadgetCenterSeparatorColor);
		if(rightButtons != null)
			rightButtons.setBackgroundColor(gadgetCenterSeparatorColor);
		separatorImage.setBackgroundColor(ColorSkinToneGalleryBG);
		if(adSeparatorImage != null) {
			adSeparatorImage.setBackgroundColor(ColorSkinToneGalleryBG);
		}

		toneGallery.setSkin(this.skin);

		// Apply skin to working threads...
		if(gadgetThread != null)
			gadgetThread.setSkin(this.skin);

		// Must run before the check below: once ads are removed adContainer is null, and no new
		// AdView is made.
		hideAdsIfDisabled();
		if(adContainer != null) {
			adContainer.setBackgroundColor(adContainerBGColor);
			if(adContainerContainer != null) {
				adContainerContainer.setBackgroundColor(adContainerBGColor);
			}
			// the ad of the previous skin goes first
			removeAdView();
			createAdView(adContainerBGColor);
		}
	}

	/** Prepares adView for destroy...*/
	final void removeAdView() {
		if(adContainer != null) {
			final int index = Globals.adViewIndex;
			View child = adContainer.getChildAt(index);
			// Expects the AdView at Globals.adViewIndex; if anything else is there, the whole
			// container is cleared.
			if(child instanceof AdView) {
				adContainer.removeViewAt(index);
				AdView oldAdView = (AdView)child;
				oldAdView.stopLoading();
				oldAdView.destroy();
			} else {
				adContainer.removeAllViews();
			}
		}
	}

	// Helper method to create adView based on skin
	private void createAdView(int ColorSkinBG) {
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_PUBLISHER_ID");
		adView.setAdListener(new AdViewListener(this));
		adContainer.addView(adView, Globals.adViewIndex);
		Map<String, String> extras = new HashMap<String, String>();
		// The mask drops alpha, and leading zeros are added back. 0x00FF00 gives "ff00", which is
		// padded to "00ff00".
		String skinWebHexColor = Integer.toHexString(ColorSkinBG & 0xFFFFFF);
		int remCol = 6 - skinWebHexColor.length(); // RGB
		// pad with leading zeros
		for(int i = 0; i < remCol; i++)
			skinWebHexColor = "0" + skinWebHexColor;
		extras.put("color_bg", skinWebHexColor);
		extras.put("color_bg_top", skinWebHexColor);
		extras.put("color_border", "A0A0A0");
		extras.put("color_link", "000080");
		extras.put("color_text", "ffffff");
		extras.put("color_url", "008000");
		AdRequest request = new AdRequest();
		request.setExtras(extras);
		request.setKeywords(Globals.adKeywords);
		adView.loadAd(request);
	}

	/**
	 * creates a label showing the app name and version, marked as ad supported
	 * @param bgColor text color of the label
	 * @return the label
	 */
	final TextView createAdLabel(int bgColor) {
		LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.FILL_PARENT
		);
		TextView adLabelDummy = new TextView(this); 
		adLabelDummy.setLayoutParams(layparams);
		adLabelDummy.setGravity(Gravity.CENTER);
		adLabelDummy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		adLabelDummy.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		// The parameter is used as the text color.
		adLabelDummy.setTextColor(bgColor);
		adLabelDummy.setText(new StringBuilder(this.getResources().getString(R.string.adText)).
				append("-v").append(Globals.versionName).
				append("\n[ad supported]").
				toString());
		return adLabelDummy;
	}

	/**
	 * Disables vertical scrollbars on the view and all of its descendants.
	 * @param aView root of the view tree
	 */
	private void disableScrollbars(View aView) {
		aView.setVerticalScrollBarEnabled(false);
		if(aView instanceof ViewGroup) {
			ViewGroup vGroup = (ViewGroup)aView;
			for(int i=0; i<vGroup.getChildCount(); i++)
				disableScrollbars(vGroup.getChildAt(i));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case Globals.SETTINGS_ACTIVITY_REQ_CODE:
			// A missing setting reads as 0 here, unlike the -1 default used in onCreate.
			short ndkValue = (short)Integer.parseInt(prefs.getString(getResources().getString(R.string.prefNDK_key), "0"));
			if(Globals.ndkSetting != ndkValue) {
				// Rate and window size change only when the NDK setting itself has changed: 0
				// gives 22050/4096, 1 gives 22050/8192 and 2 gives 11025/4096. Only the two
				// boosted modes show a warning.
				switch(ndkValue) {
				case 0: // boost responsiveness
					prefsEditor.putInt(getResources().getString(R.string.sampleRate), 22050);
					prefsEditor.putInt(getResources().getString(R.string.sampleWindowSizeKey), 4096);
					prefsEditor.commit();
					Globals.BUFF_SAMPLE_RATE = 22050;
					Globals.BUFF_WINDOW_SIZE = 4096;
					showDialog(DLG_BOOST_RESPONSE);
					break;
				case 1: // boost precision
					prefsEditor.putInt(getResources().getString(R.string.sampleRate), 22050);
					prefsEditor.putInt(getResources().getString(R.string.sampleWindowSizeKey), 8192);
					prefsEditor.commit();
					Globals.BUFF_SAMPLE_RATE = 22050;
					Globals.BUFF_WINDOW_SIZE = 8192;
					showDialog(DLG_BOOST_PRECISION);
					break;
				case 2: // boost battery life
					prefsEditor.putInt(getResources().getString(R.string.sampleRate), 11025);
					prefsEditor.putInt(getResources().getString(R.string.sampleWindowSizeKey), 4096);
					prefsEditor.commit();
					Globals.BUFF_SAMPLE_RATE = 11025;
					Globals.BUFF_WINDOW_SIZE = 4096;
					break;
				}
			} else {
				// Cast to short, which holds the window sizes 4096 and 8192.
				Globals.BUFF_WINDOW_SIZE = (short)Globals.refGStrings.prefs.getInt(Globals.refGStrings.getResources().getString(R.string.sampleWindowSizeKey), 4096);
				Globals.BUFF_SAMPLE_RATE = Globals.refGStrings.prefs.getInt(Globals.refGStrings.getResources().getString(R.string.sampleRate), 22050);
			}

			Globals.ndkSetting = ndkValue;

			if(Globals.refGStrings == null) {
				this.finish();
				break;
			}

			Globals.display137 = prefs.getBoolean(getResources().getString(R.string.prefDisplay137_key), true);
			Globals.bug8kHz = prefs.getBoolean(getResources().getString(R.string.pref8kHzBug_key), false);
			Globals.bug16kHz = prefs.getBoolean(getResources().getString(R.string.pref16kHzBug_key), false);
			Globals.blindUser = prefs.getBoolean(getResources().getString(R.string.prefBlindUser_key), false);
			float nonLinearScale = (prefs.getBoolean(getResources().getString(R.string.prefNonLinearScale_key), true) ? 2 : 1);
			short scaleRange = (short) Integer.parseInt(prefs.getString(resources.getString(R.string.prefScaleRange_key), "2"));
			// The gadget scale is rebuilt only when the mode or the range has really changed.
			if(Globals.scaleMode != nonLinearScale || Globals.scaleRange != scaleRange) {
				Globals.scaleMode = nonLinearScale;
				Globals.scaleRange = scaleRange;
				// update gadget scale
				GadgetThread.setScaleRange(Globals.scaleRange);
				GadgetThread.rebuildBackground();
				GadgetThread.reinitialize();
				GadgetThread.refresh();
			}
			Globals.octave = Short.parseShort(prefs.getString(resources.getString(R.string.prefOctave_key), "1"));
			Globals.toneNames = Short.parseShort(prefs.getString(resources.getString(R.string.prefToneNames_key), "1"));

			Globals.refreshTones();
			Globals.temperament = Integer.parseInt(prefs.getString(resources.getString(R.string.prefTemperament_key), "0"));

			if(toneGallery != null && toneGallery.adapter != null) {
				toneGallery.adapter.reload();
				toneGallery.applySelectionSpan();
				// relabels the buttons with the new name of the selected tone
				toneGallery.onItemSelected(toneGallery, toneGallery.getSelectedView(), Globals.toneListSelected, 0);
			}

			// Recomputes the frequency and cents tables before the sampling and detection threads
			// are created or reinitialized below.
			calibrate(prefs.getInt(resources.getString(R.string.prefOTReferenceNote_key), 0),
					prefs.getFloat(resources.getString(R.string.prefOTReferenceFreq_key), 440f),	// 440Hz (default)
					Globals.temperament, Globals.BUFF_WINDOW_SIZE, null);

			// create or reinitialize sample & pitch detect threads and the sample buffer
			if(sampleThread == null) {
				sampleThread = new AudioDataConsumer();
				sampleThread.start();
			} else {
				sampleThread.reinitialize();
			}

			if(pitchDetectThread == null) {
				pitchDetectThread = new AudioDataProducer();
				pitchDetectThread.start();
			} else {
				pitchDetectThread.reinitialize();
			}

			if(sampleBuffer == null) {
				sampleBuffer = new AudioDataBuffer(Globals.BUFF_WINDOW_SIZE);				
			} else {
				// The buffer follows the window size that may have just changed.
				sampleBuffer.resize(Globals.BUFF_WINDOW_SIZE);
			}

			break;
		case Globals.INFO_ACTIVITY_REQ_CODE:
			// only resumes gadget drawing
			if(GadgetThread.paused) {
				GadgetThread.paused = false;
			}
			break;
		}
	}

	/** 
	 * Handles the actions performed by onCreateOptionsMenu's items (settings, skins, info)*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Call settings activity
		case SETTINGS:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivityForResult(settingsIntent, Globals.SETTINGS_ACTIVITY_REQ_CODE);
			break;
		case SKINS:
			// Returns true; the submenu opens by itself.
			break;
		case INFO:
			showDialog(DLG_INFO);
			break;
		case Globals.M_SKIN_DEFAULT: // default
			applySkin(Globals.M_SKIN_DEFAULT);
			break;
		case Globals.M_SKIN_BLUE: // blue
			applySkin(Globals.M_SKIN_BLUE);
			break;
		case Globals.M_SKIN_APRICOT: // apricot
			applySkin(Globals.M_SKIN_APRICOT);
			break;
		case Globals.M_SKIN_REDTINT: // redtint
			applySkin(Globals.M_SKIN_REDTINT);
			break;
		case Globals.M_SKIN_RED: // red
			applySkin(Globals.M_SKIN_RED);
			break;
		case Globals.M_SKIN_LIGHTBLUE: // bluish
			applySkin(Globals.M_SKIN_LIGHTBLUE);
			break;
		case 16: // greenish
			applySkin(16);
			break;
		default:
			// false lets the platform handle ids it does not know.
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Sets the main layout for the current orientation, looks up its views,
	 * starts the worker threads and registers with billing.
	 * @param resources resources for this activity
	 */
	public void setupLayout(Resources resources) {
		// Orientation picks the layout; landscape has left and right button containers, portrait a
		// bottom one.
		if(resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.main_landscape);
			Globals.landscape = true;
		} else { // default -> portrait
			setContentView(R.layout.main_portrait);
			Globals.landscape = false;
		}

		rootContainer = (LinearLayout)findViewById(R.id.rootContainer);
		buttonListener = new UserEventListener();
		gadgetView = (GadgetSV)findViewById(R.id.gadget);
		adContainer = (LinearLayout)findViewById(R.id.adContainer);
		adContainerContainer = (LinearLayout)findViewById(R.id.adContainerContainer);
		if(Globals.landscape) {
			leftButtons = findViewById(R.id.buttonContainerLeft);
			rightButtons = findViewById(R.id.buttonContainerRight);
			bottomButtons = null;
		} else {
			leftButtons = null;
			rightButtons = null;
			bottomButtons = findViewById(R.id.buttonContainerBottom);
		}
		separatorImage  = (ImageView)findViewById(R.id.ivSeparatorH);
		adSeparatorImage  = (ImageView)findViewById(R.id.ivAdSeparatorH);

		playButton = (Button)findViewById(R.id.playTarget);
		analyzeButton = (Button)findViewById(R.id.analyzeTarget);
		autoButton = (Button)findViewById(R.id.analyzeAuto);

		playButton.setOnClickListener(buttonListener);
		analyzeButton.setOnClickListener(buttonListener);
		autoButton.setOnClickListener(buttonListener);

		toneGallery = (ToneGallery) findViewById(R.id.toneGallery);
		toneGallery.refreshSelection();

		// Both threads must already exist here. isAlive is false both before start and after a
		// thread has ended, and starting an ended Thread throws IllegalThreadStateException.
		if(!pitchDetectThread.isAlive()) {
			pitchDetectThread.start();
		}
		if(!sampleThread.isAlive()) {
			sampleThread.start();
		}

		// Billing registration runs only on SDK levels above 3.
		if(Globals.sdkVersion > 3) {
			SharedPreferences db = GStringsApp.getInstance().getSharedPreferences("tuner_bolt", MODE_PRIVATE);
			Globals.dbInitialized = db.getBoolean("db_initialized", false);

			handler = new Handler();
			billingListener = new ButtonClickListener(this, handler);
			BillingManager.register(billingListener);
			
			// Previous purchases are asked from the billing service only until the db_initialized
			// flag is set.
			if(!Globals.dbInitialized) {
				GStringsApp.getInstance().getBillingService().restoreTransactions();
			}
		}

		// Must come last: applySkin uses the buttons, separators, gallery and ad container found
		// above.
		this.applySkin(prefs.getInt("SKIN", Globals.M_SKIN_DEFAULT));
	}
}
