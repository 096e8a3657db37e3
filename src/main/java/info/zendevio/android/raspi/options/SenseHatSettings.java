/*
 * Builds a non-expandable group of seven Sense HAT spinners: job mode, loops, RGB, rotation, text
 * speed, text colour and background colour. Each spinner goes through the same three steps: it is
 * appended with -1 in the prefix slot, locked with setUserEnabled(false), then passed to
 * applyFreeLimit with its own resource string and 5. Because getLastOption resolves to the spinner
 * appended most recently, both calls must stay directly after their addOption.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class SenseHatSettings extends OptionGroup {

    public SenseHatSettings(Activity a) {
        super(a);
        setExpandable(false);

        // Job mode reuses the job_mode label and value arrays shared with the PiFace fun group;
        // its default and preference key are specific to the Sense HAT.
        addOption(new SpinnerOption(a, R.string.option_spinner_job_mode,
                -1, R.array.job_mode, R.array.job_mode_value,
                R.string.pref_default_sense_hat_job_mode,
                "pref_key_sense_hat_job_mode"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_sense_hat_job_mode), 5);

        // From here on, each spinner passes the same value array for both array arguments, unlike
        // job mode, which pairs separate label and value arrays.
        addOption(new SpinnerOption(a, R.string.option_spinner_sense_hat_loops,
                -1, R.array.sense_hat_loops_value, R.array.sense_hat_loops_value,
                R.string.pref_default_sense_hat_loops,
                "pref_key_sense_hat_loops"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_sense_hat_loops), 5);

        addOption(new SpinnerOption(a, R.string.option_spinner_sense_hat_rgb,
                -1, R.array.sense_hat_rgb_value, R.array.sense_hat_rgb_value,
                R.string.pref_default_sense_hat_rgb,
                "pref_key_sense_hat_rgb"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_sense_hat_rgb), 5);

        addOption(new SpinnerOption(a, R.string.option_spinner_sense_hat_rotation,
                -1, R.array.sense_hat_rotation_value, R.array.sense_hat_rotation_value,
                R.string.pref_default_sense_hat_rotation,
                "pref_key_sense_hat_rotation"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_sense_hat_rotation), 5);

        addOption(new SpinnerOption(a, R.string.option_spinner_sense_hat_text_speed,
                -1, R.array.sense_hat_text_speed_value, R.array.sense_hat_text_speed_value,
                R.string.pref_default_sense_hat_text_speed,
                "pref_key_sense_hat_text_speed"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_sense_hat_text_speed), 5);

        // Text colour and background colour have separate arrays, defaults and preference keys, so
        // the two colours are set independently.
        addOption(new SpinnerOption(a, R.string.option_spinner_sense_hat_text_color,
                -1, R.array.sense_hat_text_color_value, R.array.sense_hat_text_color_value,
                R.string.pref_default_sense_hat_text_color,
                "pref_key_sense_hat_text_color"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_sense_hat_text_color), 5);

        addOption(new SpinnerOption(a, R.string.option_spinner_sense_hat_bg_color,
                -1, R.array.sense_hat_bg_color_value, R.array.sense_hat_bg_color_value,
                R.string.pref_default_sense_hat_bg_color,
                "pref_key_sense_hat_bg_color"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_sense_hat_bg_color), 5);

    } //end of constructor

} //end of SenseHatSettings
