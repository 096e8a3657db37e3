/*
 * Extends the picture options with three leading spinners: a single-shot timeout, a multi-shot
 * timeout and an image size. The two timeouts share one flag prefix and value list but save under
 * separate preference keys.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class StillPictureOptions extends PictureOptions
{
    public StillPictureOptions(final Activity activity)
    {
        super(activity);

        // Inserted at 0, 1 and 2, pushing the inherited picture spinners down by three positions.
        addOption(0, new SpinnerOption(activity, R.string.option_spinner_still_timeout,
                R.string.raspistill_timeout_prefix, R.array.still_timeout, R.array.still_timeout_value,
                R.string.pref_default_still_timeout, "pref_key_still_timeout"));

        // Both timeouts are capped, for users without product 1, at stored values named in
        // resources.
        getOption(0).applyFreeLimit(activity.getResources().getString(R.string.max_free_still_timeout_value), 1);

        addOption(1, new SpinnerOption(activity, R.string.option_spinner_still_multi_shot_timeout,
                R.string.raspistill_timeout_prefix, R.array.still_timeout, R.array.still_timeout_value,
                R.string.pref_default_still_multi_shot_timeout, "pref_key_still_multi_shot_timeout"));

        getOption(1).applyFreeLimit(activity.getResources().getString(R.string.max_free_still_multi_shot_timeout_value), 1);

        addOption(2, new SpinnerOption(activity, R.string.option_spinner_still_dimentions, -1, R.array.picture_still_dimentions,
                R.array.picture_still_dimentions_value, R.string.pref_default_still_dimentions, "pref_key_still_dimentions"));
    }
}
