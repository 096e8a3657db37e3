/*
 * Appends five PiFace fun spinners after the inherited ID option: job mode, LED count, loops,
 * action time and interval time. Each is added, locked with setUserEnabled(false), then given
 * applyFreeLimit with its own resource string and 2, the same argument the parent uses. Both calls
 * must come straight after their addOption, because getLastOption only reaches the option added
 * just before.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class PiFaceFunSettings extends PiFaceDigitalSettings {

    public PiFaceFunSettings(Activity a) {
        super(a);

        // Job mode uses the job_mode label and value arrays that the Sense HAT group also uses;
        // its default and preference key are specific to this group.
        addOption(new SpinnerOption(a, R.string.option_spinner_job_mode,
                -1, R.array.job_mode, R.array.job_mode_value,
                R.string.pref_default_piface_fun_job_mode,
                "pref_key_piface_fun_job_mode"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_piface_fun_job_mode), 2);

        addOption(new SpinnerOption(a, R.string.option_spinner_piface_fun_num_off_leds,
                -1, R.array.piface_fun_num_of_leds_value, R.array.piface_fun_num_of_leds_value,
                R.string.pref_default_piface_fun_num_off_leds,
                "pref_key_piface_fun_num_of_leds"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_piface_num_off_leds), 2);

        addOption(new SpinnerOption(a, R.string.option_spinner_piface_fun_loops,
                -1, R.array.piface_fun_loops_value, R.array.piface_fun_loops_value,
                R.string.pref_default_piface_fun_loops,
                "pref_key_piface_fun_loops"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_piface_fun_loops), 2);

        // Action time and interval time both use the piface_fun_time arrays and differ only in
        // title, default and preference key, so each keeps its value under its own key.
        addOption(new SpinnerOption(a, R.string.option_spinner_piface_fun_action_time,
                -1, R.array.piface_fun_time, R.array.piface_fun_time_values,
                R.string.pref_default_piface_fun_action_time,
                "pref_key_piface_fun_action_time"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_piface_fun_action_time), 2);

        addOption(new SpinnerOption(a, R.string.option_spinner_piface_fun_interval_time,
                -1, R.array.piface_fun_time, R.array.piface_fun_time_values,
                R.string.pref_default_piface_fun_interval_time,
                "pref_key_piface_fun_interval_time"));
        getLastOption().setUserEnabled(false);
        getLastOption().applyFreeLimit(a.getResources().getString(R.string.max_free_piface_fun_interval_time), 2);

    } //end of constructor

} //end of PiFaceFunSettings
