/*
 * Defines a non-expandable group of three user-locked spinners for job mode, loop count and text
 * speed. Each is capped at a stored value named in a resource for users who do not own product 6.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class CodebugOptions extends OptionGroup
{
    public CodebugOptions(final Activity activity)
    {
        super(activity);

        setExpandable(false);

        addOption(new SpinnerOption(activity, R.string.option_spinner_job_mode, -1, R.array.job_mode,
                R.array.job_mode_value, R.string.pref_default_codebug_job_mode, "pref_key_codebug_job_mode"));
        getLastOption().setUserEnabled(false);
        // Code 6 selects codebugOwned in PurchaseRights.isOwned.
        getLastOption().applyFreeLimit(activity.getResources().getString(R.string.max_free_codebug_job_mode), 6);


        // Loops and speed pass the value array as both the display and the stored list, so the
        // spinner shows the raw stored values.
        addOption(new SpinnerOption(activity, R.string.option_spinner_codebug_loops, -1, R.array.codebug_loops_value,
                R.array.codebug_loops_value, R.string.pref_default_codebug_loops, "pref_key_codebug_loops"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(activity.getResources().getString(R.string.max_free_codebug_loops), 6);

        addOption(new SpinnerOption(activity, R.string.option_spinner_codebug_speed, -1, R.array.codebug_speed_value,
                R.array.codebug_speed_value, R.string.pref_default_codebug_speed, "pref_key_codebug_text_speed"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(activity.getResources().getString(R.string.max_free_codebug_speed), 6);

    }
}
