/*
 * Builds the Apache timelapse option set by inserting three spinners ahead of the inherited
 * picture options: interval, duration and image size, in that order. The first two carry a command
 * flag prefix and are locked against user edits. They are also capped for users who do not own
 * product 1.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class ApacheTimelapseOptions extends PictureOptions
{
    public ApacheTimelapseOptions(final Activity activity)
    {
        super(activity);

        // Inserting at 0, 1 and 2 shifts every inherited option down by three, so callers indexing
        // getValues see these three first.
        addOption(0, new SpinnerOption(activity, R.string.option_spinner_apache_tl,
                R.string.raspistill_timelapse_prefix, R.array.timelapse_tl, R.array.timelapse_tl_value,
                R.string.pref_default_apache_tl, "pref_key_apache_tl"));

        getOption(0).setUserEnabled(false);
        getOption(0).applyFreeLimit(activity.getResources().getString(R.string.max_free_apache_tl), 1);

        addOption(1, new SpinnerOption(activity, R.string.option_spinner_apache_duration,
                R.string.raspistill_timeout_prefix, R.array.timelapse_duration, R.array.timelapse_duration_value,
                R.string.pref_default_apache_duration, "pref_key_apache_duration"));

        getOption(1).setUserEnabled(false);
        getOption(1).applyFreeLimit(activity.getResources().getString(R.string.max_free_apache_duration), 1);

        addOption(2, new SpinnerOption(activity, R.string.option_spinner_apache_dimentions, -1, R.array.picture_still_dimentions,
                R.array.picture_still_dimentions_value, R.string.pref_default_apache_dimentions, "pref_key_apache_dimentions"));
    }
}
