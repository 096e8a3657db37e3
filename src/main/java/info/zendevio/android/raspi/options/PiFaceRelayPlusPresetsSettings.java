/*
 * Appends a presets spinner, open to the user, after the inherited relay plus ID option. Like the
 * ID option, it calls applyFreeLimit with 3 rather than the 2 used by the PiFace Digital groups.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class PiFaceRelayPlusPresetsSettings extends PiFaceRelayPlusSettings {

    public PiFaceRelayPlusPresetsSettings(Activity a) {
        super(a);

        addOption(new SpinnerOption(a, R.string.option_spinner_piface_relay_plus_presets,
                -1, R.array.piface_relay_plus_presets_value,
                R.array.piface_relay_plus_presets_value,
                R.string.pref_default_piface_relay_plus_presets,
                "pref_key_piface_relay_plus_presets"));
        getLastOption().setUserEnabled(true);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_piface_relay_plus_presets), 3);
    }
}
