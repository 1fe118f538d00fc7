/*
 * Preference screen that lets the user pick the audio source from three radio buttons and stores
 * the choice as the AUDIO_SOURCE setting. onViewCreated binds the views, checks the radio that
 * matches the stored value through updateSelection, and only then attaches the check listener.
 * onApply writes the checked radio's index back. If the value changed, it restarts the audio
 * engine now or marks a pending restart, and then it returns to the top-level list.
 * onSettingChanged re-syncs the radios when AUDIO_SOURCE or UNPROC_CALIBRATED change.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.lordatec.gstrings.R;
import org.lordatec.gstrings.TunerApp;

public final class AudioSourcePreference extends BasePrefFragment {
	public RadioGroup radioGroup;
	public RadioButton autoRadio, unprocessedRadio, fallbackRadio;
	public int lastCheckedId;
	/**
	 * True only while setCheckedId calls radioGroup.check, marking a check change as made by code
	 * rather than by a tap.
	 */
	public boolean ignoreCheckChanges;

	@Override
	public final int getViewId() {
		return R.id.pref_audio_source;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.pref_audio_source;
	}

	@Override
	public final String getTitle() {
		return ((Context) contextRef.get()).getString(R.string.s_audio_source);
	}

	@Override
	public final void onViewCreated(Bundle savedInstanceState) {
		((TextView)rootView.findViewById(R.id.tv_description_top))
				.setText(R.string.audio_source_description_top);
		((TextView)rootView.findViewById(R.id.tv_description_bottom))
				.setText(R.string.audio_source_description_bottom);
		radioGroup = rootView.findViewById(R.id.radio_group);
		autoRadio = radioGroup.findViewById(R.id.btn_radio_0);
		unprocessedRadio = radioGroup.findViewById(R.id.btn_radio_1);
		fallbackRadio = radioGroup.findViewById(R.id.btn_radio_2);

		autoRadio.setText(R.string.audio_source_auto);
		unprocessedRadio.setText(R.string.audio_source_unprocessed);
		fallbackRadio.setText(R.string.audio_source_fallback);

		// initialize
		lastCheckedId = autoRadio.getId();
		updateSelection();

		// Attached after updateSelection, so the initial programmatic check happens before this
		// listener is set.
		radioGroup.setOnCheckedChangeListener(new AudioSourceCheckedListener(this));
	}

	@Override
	public final View.OnClickListener getClickListener() {
		return null;
	}

	@Override
	public final void onValueChanged(final Object value) {
		// ignore; radios are updated from updateSelection
	}

	@Override
	public final void onApply() {
		// persist AUDIO_SOURCE from UI
		int currentSource =
				(int)TunerApp.settings.get("AUDIO_SOURCE");
		// The checked radio's child index becomes the stored value, so child order must match
		// source values: a checked second child gives 1. If no radio is checked, newSource stays
		// equal to the current value and nothing is written or restarted.
		int newSource = currentSource;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton)radioGroup.getChildAt(i);
			if (rb.isChecked()) {
				newSource = i;
				break;
			}
		}
		if (newSource != currentSource) {
			TunerApp.settings.put("AUDIO_SOURCE", newSource, true);
			// restart the engine for the new source
			AudioEngine engine = TunerApp.audioEngine;
			// Holding engine.lock makes the state check, stop and start one step for other code
			// synchronized on the same lock. The listening flag is read before stop and then
			// passed to start.
			synchronized (engine.lock) {
				if (Enums.equal(1, engine.state)) {
					final boolean wasListening = engine.listening;
					engine.stop();
					engine.start(wasListening);
				}
				else
					engine.restartPending = true; // restart later
			}
		}
		// navigate back to top-level items list
		((PrefNavigator) navigatorRef.get()).navigate(ScreenItem.TOP_LEVEL_ITEMS, null, null);
	}

	@Override
	public final void onRestore(Bundle previousSettings) {
		// nothing to restore
	}

	@Override
	public final void onSettingChanged(final String key) {
		// The radios are unbound until onViewCreated runs, so setting changes that arrive earlier
		// are skipped.
		if (radioGroup == null)
			return;
		if ("AUDIO_SOURCE".equals(key) || "UNPROC_CALIBRATED".equals(key))
			updateSelection();
	}

	public final void setCheckedId(int id) {
		ignoreCheckChanges = true;
		radioGroup.check(id);
		ignoreCheckChanges = false;
	}

	public final void updateSelection() {
		int audioSource = Enums.audioSourceOf(
				(Integer)TunerApp.settings.get("AUDIO_SOURCE"));
		// An ordinal outside 0 to 2 leaves checkedId at 0.
		int checkedId = 0;
		switch (Enums.ordinal(audioSource)) {
			case 0:
				checkedId = autoRadio.getId();
				break;
			case 1:
				checkedId = unprocessedRadio.getId();
				break;
			case 2:
				checkedId = fallbackRadio.getId();
				break;
		}
		// keep the last selection, except for source value 2
		if (audioSource != 2)
			lastCheckedId = checkedId;
		setCheckedId(checkedId);
	}
}
