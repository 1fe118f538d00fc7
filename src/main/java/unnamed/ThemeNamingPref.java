/*
 * Preference page where the user picks one of four choices from a radio group: a color theme in
 * mode 0, or a tone naming style in any other mode. The mode set at construction decides the
 * layout, page id, title and button labels. initViews fills in the labels and, on first creation,
 * checks the stored choice. applyChanges saves the checked position, also switches the current
 * theme when choosing themes, then returns the host to the top-level items. Saving state, results
 * and text input do nothing in either mode.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.lordatec.gstrings.R;
import org.lordatec.gstrings.TunerApp;

public final class ThemeNamingPref extends BasePrefFragment {

    // 0 shows the color theme page, any other value the tone naming page
    public final int mode;
    /**
     * The group and its buttons are looked up in initViews and stay null until it runs.
     */
    public RadioGroup radioGroup;
    public RadioButton button0;
    public RadioButton button1;
    public RadioButton button2;
    public RadioButton button3;

    public ThemeNamingPref(final int mode) {
        this.mode = mode;
    }

    private final void handleNamingText(final String key) {
    }

    private final void handleThemeResult(final Object value) {
    }

    private final void handleNamingResult(final Object value) {
    }

    private final void saveThemeState(final Bundle outState) {
    }

    private final void saveNamingState(final Bundle outState) {
    }

    private final void handleThemeText(final String key) {
    }

    @Override
    public final int getLayoutId() {
        switch (mode) {
            case 0 -> {
                return R.layout.pref_color_theme;
            }
            default -> {
                return R.layout.pref_tone_naming;
            }
        }
    }

    @Override
    public final int getPrefId() {
        switch (mode) {
            case 0 -> {
                return R.id.pref_color_theme;
            }
            default -> {
                return R.id.pref_tone_naming;
            }
        }
    }

    @Override
    public final String getTitle() {
        switch (mode) {
            case 0 -> {
                // Reads through contextRef, so its context must still be available when the title
                // is asked for.
                return contextRef.get().getString(R.string.s_themes);
            }
            default -> {
                return contextRef.get().getString(R.string.s_naming);
            }
        }
    }

    @Override
    public final View.OnClickListener getClickListener() {
        switch (mode) {
            case 0 -> {
                // Neither mode supplies a click listener.
                return null;
            }
            default -> {
                return null;
            }
        }
    }

    @Override
    public final void initViews(final Bundle savedInstanceState) {
        // The inflated view must contain radio_group with the four btn_radio ids, or the later
        // setText calls fail with NullPointerException.
        radioGroup = view.findViewById(R.id.radio_group);
        button0 = radioGroup.findViewById(R.id.btn_radio_0);
        button1 = radioGroup.findViewById(R.id.btn_radio_1);
        button2 = radioGroup.findViewById(R.id.btn_radio_2);
        button3 = radioGroup.findViewById(R.id.btn_radio_3);

        final Resources resources = contextRef.get().getResources();
        switch (mode) {
            case 0 -> {
                // Button i shows ColorTheme.nameResIds[i], the same index applyChanges uses to
                // pick the theme.
                button0.setText(resources.getString(ColorTheme.nameResIds[0]));
                button1.setText(resources.getString(ColorTheme.nameResIds[1]));
                button2.setText(resources.getString(ColorTheme.nameResIds[2]));
                button3.setText(resources.getString(ColorTheme.nameResIds[3]));

                // Skipped on restore, so the stored preference does not override the check the
                // views come back with.
                if (savedInstanceState == null) {
                    // The stored value is used as a child index, so it must be an Integer from 0
                    // to 3 to match the four buttons.
                    final int selectedIndex = (int) TunerApp.prefs.get("THEME");
                    ((RadioButton) radioGroup.getChildAt(selectedIndex)).setChecked(true);
                }
            }
            default -> {
                // Each label is the style name, a line break, then its example text.
                button0.setText(resources.getText(R.string.naming_english).toString() + "\n"
                        + resources.getText(R.string.naming_english_ex).toString());
                button1.setText(resources.getText(R.string.naming_central_european).toString() + "\n"
                        + resources.getText(R.string.naming_central_european_ex).toString());
                button2.setText(resources.getText(R.string.naming_southern_european).toString() + "\n"
                        + resources.getText(R.string.naming_southern_european_ex).toString());
                button3.setText(resources.getText(R.string.naming_hindustani).toString() + "\n"
                        + resources.getText(R.string.naming_hindustani_ex).toString());

                if (savedInstanceState == null) {
                    final int selectedIndex = (int) TunerApp.prefs.get("TONE_NAMES");
                    ((RadioButton) radioGroup.getChildAt(selectedIndex)).setChecked(true);
                }
            }
        }
    }

    @Override
    public final void saveState(final Bundle outState) {
        switch (mode) {
            case 0 -> {

            }
            default -> {

            }
        }
    }

    @Override
    public final void applyChanges() {
        switch (mode) {
            case 0 -> {
                // Child position is the stored value: checking the third button stores 2 under
                // THEME and sets the theme found by nameResIds[2]. The host then shows the
                // top-level items even if nothing is checked.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    final RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                    if (radioButton.isChecked()) {
                        ThemeState.current = (ColorTheme) ColorTheme.byNameResId.get(ColorTheme.nameResIds[i]);
                        TunerApp.prefs.put("THEME", i, true);
                    }
                }
                ((PrefScreen) hostRef.get()).showItems(ScreenItem.TOP_LEVEL_ITEMS, null, null);
            }
            default -> {
                // Same as the theme loop, but only the TONE_NAMES preference is written and no
                // in-memory state changes.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    final RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                    if (radioButton.isChecked()) {
                        TunerApp.prefs.put("TONE_NAMES", i, true);
                    }
                }
                ((PrefScreen) hostRef.get()).showItems(ScreenItem.TOP_LEVEL_ITEMS, null, null);
            }
        }
    }

    @Override
    public final void handleResult(final Object value) {
        switch (mode) {
            case 0 -> {

            }
            default -> {

            }
        }
    }

    @Override
    public final void handleText(final String key) {
        switch (mode) {
            case 0 -> {

            }
            default -> {

            }
        }
    }


}
