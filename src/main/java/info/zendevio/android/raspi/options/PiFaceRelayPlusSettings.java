/*
 * Builds a non-expandable group with one relay plus ID spinner that is both locked against user
 * changes and set inactive. It is the only option in these groups that calls setActive(false), and
 * its applyFreeLimit call passes 3.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class PiFaceRelayPlusSettings extends OptionGroup {

    public PiFaceRelayPlusSettings(Activity a) {
        super(a);
        setExpandable(false);

        addOption(new SpinnerOption(a, R.string.option_spinner_piface_relay_plus_id,
                -1, R.array.piface_relay_plus_id, R.array.piface_relay_plus_id_value,
                R.string.pref_default_piface_relay_plus_id,
                "pref_key_piface_relay_plus_id"));
        getOption(0).setUserEnabled(false);
        getOption(0).setActive(false);
        getOption(0).applyFreeLimit(a.getResources().getString(R.string.max_free_piface_relay_plus_id), 3);

    } //end of constructor

} //end of PiFaceRelayPlusSettings
