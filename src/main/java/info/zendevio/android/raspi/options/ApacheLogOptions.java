/*
 * Extends the tail options with one more spinner for picking an Apache log file. The spinner is
 * read from and saved under its own preference key, and it is locked against user edits.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class ApacheLogOptions extends TailOptions
{
    public ApacheLogOptions(final Activity activity)
    {
        super(activity);

        addOption(new SpinnerOption(activity, R.string.option_spinner_apache_log_files, -1, R.array.apache_log_files,
                R.array.apache_log_files_value, R.string.pref_default_apache_log_files, "pref_key_apache_log_files"));

        // The spinner was appended last, so getLastOption returns the one just added.
        getLastOption().setUserEnabled(false);
    }
}
