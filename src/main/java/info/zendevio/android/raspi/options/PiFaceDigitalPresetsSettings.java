/*
 * Extends the PiFace Digital ID group with one presets spinner that the user is allowed to change.
 * The group holds the inherited ID option followed by the presets option.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class PiFaceDigitalPresetsSettings extends PiFaceDigitalSettings {

    public PiFaceDigitalPresetsSettings(Activity a) {
        super(a);

        // The same array resource is passed for both array arguments.
        addOption(new SpinnerOption(a, R.string.option_spinner_piface_digital_presets,
                -1, R.array.piface_digital_presets_value, R.array.piface_digital_presets_value,
                R.string.pref_default_piface_digital_presets,
                "pref_key_piface_rc_presets"));
        getLastOption().setUserEnabled(true);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_piface_digital_presets), 2);
    }
}
