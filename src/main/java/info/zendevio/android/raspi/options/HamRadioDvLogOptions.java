/*
 * Extends the tail options with a user-locked spinner for choosing a ham radio DV log file, saved
 * under its own preference key.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class HamRadioDvLogOptions extends TailOptions
{
    public HamRadioDvLogOptions(final Activity activity)
    {
        super(activity);

        addOption(new SpinnerOption(activity, R.string.option_spinner_ham_radio_dv_log_files, -1, R.array.ham_radio_dv_log_files,
                R.array.ham_radio_dv_log_files_value, R.string.pref_default_ham_radio_dv_log_files, "pref_key_ham_radio_dv_log_files"));

        getLastOption().setUserEnabled(false);
    }
}
