/*
 * Holds a single user-locked spinner whose apt-get action is read from and saved under one
 * preference key, with no flag prefix.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class AptGetOptions extends OptionGroup
{
    public AptGetOptions(final Activity activity)
    {
        super(activity);

        addOption(new SpinnerOption(activity, R.string.option_spinner_apt_get, -1, R.array.apt_get, R.array.apt_get_value,
                R.string.pref_default_apt_get, "pref_key_apt_get"));

        getLastOption().setUserEnabled(false);
    }
}
