/*
 * Builds the top-level preferences screen: bindViews looks up each row and value widget in
 * rootView, attaches the shared clickListener to the rows, fills the values from TunerApp.settings
 * and installs listeners on the four checkboxes. onSettingChanged later refreshes only the label
 * tied to the changed settings key, and getSummary composes a one-line summary from the
 * instrument, temperament, orchestra offset and the selected instrument's frequency range.
 * bindViews has to run before getSummary or onSettingChanged, because both read the value views it
 * assigns.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.lordatec.gstrings.R;
import org.lordatec.gstrings.TunerApp;
import org.lordatec.gstrings.flavors.BuildVariantFactory;
import org.lordatec.gstrings.flavors.PurchaseStatusResolver;

public final class TopLevelPrefsFragment extends BasePrefFragment {
    /**
     * Value labels shown beside the rows; adsValue may be null when the layout has no ads row, and
     * each use of it checks for that.
     */
    public TextView adsValue, instrumentValue, temperamentValue, audioSourceValue, orchestraValue, namingValue, themeValue;
    public CheckBox clampPlaybackCheck;
    public CheckBox accessibilityCheck;
    public CheckBox markersCheck;
    public CheckBox hideButtonsCheck;
    /**
     * Buffer reused by getSummary, which empties it first and returns a new String built from it.
     */
    public StringBuilder summaryBuilder;
    /**
     * Row containers; adsLayout is optional, while bindViews dereferences all the others directly.
     */
    public LinearLayout adsLayout, instrumentLayout, temperamentLayout, audioSourceLayout, orchestraLayout, clampPlaybackLayout, accessibilityLayout, markersLayout, namingLayout, hideButtonsLayout, themeLayout, troubleshootingLayout, changelogLayout, feedbackLayout, aboutLayout;
    /**
     * Shared by all rows; bindViews passes its current value, so it has to be set before bindViews
     * for the rows to respond.
     */
    public PrefClickListener clickListener;

    /**
     * Maps the kind from PrefUtils.audioSourceKind to a localized label using the context in
     * contextHolder; a kind outside 0 to 2 throws IncompatibleClassChangeError.
     */
    public static String audioSourceName(int variant) {
        switch (PrefUtils.audioSourceKind(variant)) {
            case 0:
                return ((Context) BasePrefFragment.contextHolder.get()).getString(R.string.audio_source_auto);
            case 1:
                return ((Context) BasePrefFragment.contextHolder.get()).getString(R.string.audio_source_unprocessed);
            case 2:
                return ((Context) BasePrefFragment.contextHolder.get()).getString(R.string.audio_source_fallback);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    @Override
    public final int getTitleResId() {
        return R.id.pref_top_level_items;
    }

    @Override
    public final String getSummary() {
        final StringBuilder isb = this.summaryBuilder;
        // The orchestra shift counts only when its absolute value exceeds 0.01, so tiny float
        // offsets such as 0.005 are treated as zero.
        boolean isOrchestra = Math.abs(((Float) TunerApp.settings.get("CENT_DIST_ORCHESTRA")).floatValue()) > 0.01F;
        // Temperament index 0 is taken as equal temperament and left out of the summary.
        boolean isEqualTemperament = ((Integer) TunerApp.settings.get("TEMPERAMENTS")).intValue() == 0;
        isb.setLength(0);
        // An unset registry or the default instrument both print the generic label; otherwise the
        // instrument row's current text is used, so updateInstrumentText must already have run.
        if (InstrumentRegistry.isUnset()) {
            isb.append(((Context) contextHolder.get()).getString(R.string.i_generic));
        } else
        if (InstrumentRegistry.defaultIndex() == InstrumentRegistry.selectedIndex()) {
            isb.append(((Context) contextHolder.get()).getString(R.string.i_generic));
        } else {
            isb.append(this.instrumentValue.getText().toString());
        }
        if (!isEqualTemperament) {
            isb.append(", ").append(this.temperamentValue.getText());
        }
        if (isOrchestra) {
            isb.append(", ").append(this.orchestraValue.getText().toString());
        }
        // This separator is appended even when the pitch list is empty, so the summary then ends
        // with a comma and space.
        isb.append(", ");
        int instIdx = InstrumentRegistry.selectedIndex();
        // Unlike the label branch above, this lookup runs even when the registry is unset, relying
        // on selectedIndex being valid for instruments().
        int[] pitches = (int[]) ((NamedEntry) InstrumentRegistry.instruments().get(instIdx)).pitches;
        if (pitches.length > 0) {
            // A single pass finds the lowest and highest pitch index; e.g. pitches {40, 45, 50,
            // 55} give 40 and 55, which TunerApp.tuning converts to frequencies.
            int minIndex = pitches[0], maxIndex = pitches[0];
            for (int pitchIndex : pitches) {
                if (pitchIndex < minIndex) minIndex = pitchIndex;
                if (pitchIndex > maxIndex) maxIndex = pitchIndex;
            }
            final float minF = TunerApp.tuning.indexToFrequency(minIndex);
            // Frequencies below 1000 print in Hz with one decimal, others in kHz; e.g. 82.41
            // becomes 82.4Hz and 1318.5 becomes 1.3kHz. Locale.US keeps a dot as the decimal
            // separator.
            final String minFStr = minF < 1000.0F ? String.format(Locale.US, "%1$.1fHz", minF) : String.format(Locale.US, "%1$.1fkHz", minF / 1000.0F);
            final float maxF = TunerApp.tuning.indexToFrequency(maxIndex);
            final String maxFStr = maxF < 1000.0F ? String.format(Locale.US, "%1$.1fHz", maxF) : String.format(Locale.US, "%1$.1fkHz", maxF / 1000.0F);
            // Min and max are joined by an em dash, giving e.g. 82.4Hz—329.6Hz at the end of the
            // summary.
            isb.append(minFStr).append("—").append(maxFStr);
        }
        return isb.toString();
    }

    @Override
    public final View.OnClickListener getClickListener() {
        // Returns null, so rows get their listener only through the clickListener field assigned
        // in bindViews.
        return null;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.pref_top_level_items;
    }

    @Override
    public final void bindViews(Bundle savedInstanceState) {
        this.adsLayout = this.rootView.findViewById(R.id.pref_ads);
        this.instrumentLayout = this.rootView.findViewById(R.id.pref_instrument);
        this.temperamentLayout = this.rootView.findViewById(R.id.pref_temperament);
        this.audioSourceLayout = this.rootView.findViewById(R.id.pref_audio_source);
        this.orchestraLayout = this.rootView.findViewById(R.id.pref_orchestra);
        this.clampPlaybackLayout = this.rootView.findViewById(R.id.pref_clamp_playback);
        this.accessibilityLayout = this.rootView.findViewById(R.id.pref_accessibility);
        this.markersLayout = this.rootView.findViewById(R.id.pref_markers);
        this.namingLayout = this.rootView.findViewById(R.id.pref_naming);
        this.hideButtonsLayout = this.rootView.findViewById(R.id.pref_hide_buttons);
        this.themeLayout = this.rootView.findViewById(R.id.pref_theme);
        this.troubleshootingLayout = this.rootView.findViewById(R.id.pref_troubleshooting);
        this.changelogLayout = this.rootView.findViewById(R.id.pref_changelog);
        this.feedbackLayout = this.rootView.findViewById(R.id.pref_feedback);
        this.aboutLayout = this.rootView.findViewById(R.id.pref_about);
        this.adsValue = this.rootView.findViewById(R.id.pref_ads_val);
        this.instrumentValue = this.rootView.findViewById(R.id.pref_instrument_val);
        this.temperamentValue = this.rootView.findViewById(R.id.pref_temperament_val);
        this.audioSourceValue = this.rootView.findViewById(R.id.pref_audio_source_val);
        this.orchestraValue = this.rootView.findViewById(R.id.pref_orchestra_val);
        this.clampPlaybackCheck = this.rootView.findViewById(R.id.pref_clamp_playback_val);
        this.accessibilityCheck = this.rootView.findViewById(R.id.pref_accessibility_val);
        this.markersCheck = this.rootView.findViewById(R.id.pref_markers_val);
        this.namingValue = this.rootView.findViewById(R.id.pref_naming_val);
        this.hideButtonsCheck = this.rootView.findViewById(R.id.pref_hide_buttons_val);
        this.themeValue = this.rootView.findViewById(R.id.pref_theme_val);
        // The ads row is optional in the layout, so only it is null-checked; every other row is
        // dereferenced directly and must exist.
        if (null != this.adsLayout) {
            this.adsLayout.setOnClickListener(this.clickListener);
        }
        this.instrumentLayout.setOnClickListener(this.clickListener);
        this.temperamentLayout.setOnClickListener(this.clickListener);
        this.audioSourceLayout.setOnClickListener(this.clickListener);
        this.orchestraLayout.setOnClickListener(this.clickListener);
        this.clampPlaybackLayout.setOnClickListener(this.clickListener);
        this.accessibilityLayout.setOnClickListener(this.clickListener);
        this.markersLayout.setOnClickListener(this.clickListener);
        this.namingLayout.setOnClickListener(this.clickListener);
        this.hideButtonsLayout.setOnClickListener(this.clickListener);
        this.themeLayout.setOnClickListener(this.clickListener);
        this.troubleshootingLayout.setOnClickListener(this.clickListener);
        this.changelogLayout.setOnClickListener(this.clickListener);
        this.feedbackLayout.setOnClickListener(this.clickListener);
        this.aboutLayout.setOnClickListener(this.clickListener);
        // The instrument label is filled here because getSummary may later reuse its text.
        updateInstrumentText();
        int temperamentVal = (Integer) TunerApp.settings.get("TEMPERAMENTS");
        // The stored TEMPERAMENTS integer is used directly as a list index into
        // temperamentEntries().
        this.temperamentValue.setText((CharSequence) ((NamedEntry) OffsetCalculator.temperamentEntries().get(temperamentVal)).name);
        // The raw AUDIO_SOURCE setting is normalized by storedAudioSource before being turned into
        // a label.
        int audioSourceVal = PrefUtils.storedAudioSource((Integer) TunerApp.settings.get("AUDIO_SOURCE"));
        this.audioSourceValue.setText(audioSourceName(audioSourceVal));
        // The cents offset is formatted with centsFormat and suffixed with c; onSettingChanged
        // repeats this expression, so both have to change together.
        this.orchestraValue.setText(Formats.centsFormat.format(TunerApp.settings.get("CENT_DIST_ORCHESTRA")) + "c");
        this.clampPlaybackCheck.setChecked((Boolean) TunerApp.settings.get("CLAMP_PLAYBACK"));
        this.accessibilityCheck.setChecked((Boolean) TunerApp.settings.get("ACCESSIBILITY"));
        this.markersCheck.setChecked((Boolean) TunerApp.settings.get("MARK_13_CENTS"));
        int nameVal = (Integer) TunerApp.settings.get("TONE_NAMES");
        // TONE_NAMES indexes the toneNames array directly.
        this.namingValue.setText(Formats.toneNames[nameVal]);
        this.hideButtonsCheck.setChecked((Boolean) TunerApp.settings.get("HIDE_BUTTONS"));
        this.themeValue.setText(ThemeState.current.name);
        if (null != this.adsValue) {
            // The result of getInstance is discarded; the label then reads the purchase status to
            // choose enabled or disabled text.
            BuildVariantFactory.getInstance();
            this.adsValue.setText(
                PrefUtils.isSubscriptionActive(PurchaseStatusResolver.getStatus()) ? R.string.s_ads_sub_enabled : R.string.s_ads_sub_disabled
            );
        }
        // Listeners are attached only after setChecked above, so restoring the stored values does
        // not fire them.
        this.clampPlaybackCheck.setOnCheckedChangeListener(
            new ToggleListener(2, this)
        );
        // SettingToggleListener gets ids 0, 1 and 2 for the accessibility, markers and
        // hide-buttons boxes, while the clamp box uses ToggleListener with id 2.
        this.accessibilityCheck.setOnCheckedChangeListener(
            new SettingToggleListener(this, 0)
        );
        this.markersCheck.setOnCheckedChangeListener(
            new SettingToggleListener(this, 1)
        );
        this.hideButtonsCheck.setOnCheckedChangeListener(
            new SettingToggleListener(this, 2)
        );
    }

    @Override
    public final void onPreferencesHidden() {
        ((ScreenNavigator) parentHolder.get()).navigate(ScreenItem.NO_SHOW, null, null);
    }

    @Override
    public final void onCreateContent(Bundle bundle) {

    }

    @Override
    public final void onResult(Object result) {

    }

    /**
     * Shows s_instrument_unset while the registry is unset, otherwise the selected instrument's
     * name; called from bindViews and on TUNINGS changes.
     */
    public final void updateInstrumentText() {
        if (InstrumentRegistry.isUnset()) {
            this.instrumentValue.setText(R.string.s_instrument_unset);
        } else {
            int idx = InstrumentRegistry.selectedIndex();
            this.instrumentValue.setText((CharSequence) ((NamedEntry) InstrumentRegistry.instruments().get(idx)).name);
        }
    }

    @Override
    public final void onSettingChanged(String key) {
        // The constant-first comparisons let a null key match nothing. A theme change updates the
        // theme label from ColorThemes.nameResIds, where bindViews used ThemeState.current.name,
        // and re-applies textColor to each value label, adsValue only when present.
        if ("THEME".equals(key)) {
            int themeVal = (Integer) TunerApp.settings.get("THEME");
            this.themeValue.setText(((Context) contextHolder.get()).getText(ColorThemes.nameResIds[themeVal]));
            this.instrumentValue.setTextColor(textColor);
            this.temperamentValue.setTextColor(textColor);
            this.audioSourceValue.setTextColor(textColor);
            this.orchestraValue.setTextColor(textColor);
            this.namingValue.setTextColor(textColor);
            this.themeValue.setTextColor(textColor);
            if (null != this.adsValue) {
                this.adsValue.setTextColor(textColor);
            }
        } else if ("TEMPERAMENTS".equals(key)) {
            int temperamentVal = (Integer) TunerApp.settings.get("TEMPERAMENTS");
            this.temperamentValue.setText((CharSequence) ((NamedEntry) OffsetCalculator.temperamentEntries().get(temperamentVal)).name);
        } else if ("AUDIO_SOURCE".equals(key)) {
            int audioSourceVal = PrefUtils.storedAudioSource((Integer) TunerApp.settings.get("AUDIO_SOURCE"));
            this.audioSourceValue.setText(audioSourceName(audioSourceVal));
        } else if ("TUNINGS".equals(key)) {
            // A TUNINGS change refreshes only the instrument label; the summary is rebuilt only
            // when getSummary is next called.
            updateInstrumentText();
        } else if ("CENT_DIST_ORCHESTRA".equals(key)) {
            this.orchestraValue.setText(Formats.centsFormat.format(TunerApp.settings.get("CENT_DIST_ORCHESTRA")) + "c");
        } else if ("TONE_NAMES".equals(key)) {
            int nameValIndex = (Integer) TunerApp.settings.get("TONE_NAMES");
            this.namingValue.setText(Formats.toneNames[nameValIndex]);
        } else if ("PS".equals(key)) {

            // A PS change re-reads the purchase status and switches the ads label; keys not
            // handled in this chain are ignored.
            if (null != this.adsValue) {
                BuildVariantFactory.getInstance();
                this.adsValue.setText(
                    PrefUtils.isSubscriptionActive(PurchaseStatusResolver.getStatus()) ? R.string.s_ads_sub_enabled : R.string.s_ads_sub_disabled
                );
            }
        }
    }
}
