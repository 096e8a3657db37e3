/*
 * Builds a non-expandable option group holding a single PiFace Digital ID spinner. The user cannot
 * change it, and applyFreeLimit is called on it with a resource string and 2.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class PiFaceDigitalSettings extends OptionGroup {

    public PiFaceDigitalSettings(Activity a) {
        super(a);
        setExpandable(false);

        addOption(new SpinnerOption(a, R.string.option_spinner_piface_digital_id,
                -1, R.array.piface_digital_id, R.array.piface_digital_id_value,
                R.string.pref_default_piface_digital_id,
                "pref_key_piface_digital_id"));
        getOption(0).setUserEnabled(false);
        getOption(0).applyFreeLimit(a.getResources().getString(R.string.max_free_piface_digital_id), 2);

    } //end of constructor

} //end of PiFaceDigitalSettings
