/*
 * Builds the timelapse option group on top of the picture options by adding interval, duration,
 * framerate and dimension spinners, none of which the user can change.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

/**
 * Reuses the picture option set, then inserts four timelapse-specific spinners at positions 0 to 3,
 * ahead of it.
 */
public class TimelapseSettings extends PictureOptions {

    private boolean enabled = false;

    public TimelapseSettings(Activity a) {
        super(a); //create all settings from Picture as parent-class

        // Each addOption inserts at its index, so the options PictureOptions built move up by four.
        addOption(0, new SpinnerOption(a, R.string.option_spinner_timelapse_tl, R.string.raspistill_timelapse_prefix,
                R.array.timelapse_tl, R.array.timelapse_tl_value,
                R.string.pref_default_timelapse_tl, "pref_key_timelapse_tl"));
        // getOption(0) reads the spinner just inserted. Each getOption(i) here relies on the
        // insert at i directly before it, so reordering the inserts would make these calls lock
        // other options.
        getOption(0).setUserEnabled(false);
        getOption(0).applyFreeLimit(a.getResources().getString(R.string.max_free_timelapse_tl), 1);

        // Inserting at 1 after 0 keeps the new spinners in order. With picture options P0..Pn, the
        // list becomes tl, P0.., then tl, duration, P0.., and ends as tl, duration, framerate,
        // dimensions, P0..Pn.
        addOption(1, new SpinnerOption(a, R.string.option_spinner_timelapse_duration, R.string.raspistill_timeout_prefix,
                R.array.timelapse_duration, R.array.timelapse_duration_value,
                R.string.pref_default_timelapse_duration, "pref_key_timelapse_duration"));
        getOption(1).setUserEnabled(false);
        getOption(1).applyFreeLimit(a.getResources().getString(R.string.max_free_timelapse_duration_value), 1);

        // Framerate and dimensions pass -1 in the prefix slot, while the first two pass raspistill
        // prefix strings.
        addOption(2, new SpinnerOption(a, R.string.option_spinner_timelapse_framerate, -1,
                R.array.timelapse_framerate, R.array.timelapse_framerate_value,
                R.string.pref_default_timelapse_framerate, "pref_key_timelapse_framerate"));
        getOption(2).setUserEnabled(false);
        getOption(2).applyFreeLimit(a.getResources().getString(R.string.max_free_timelapse_framerate), 1);
        
        addOption(3, new SpinnerOption(a, R.string.option_spinner_timelapse_dimentions, -1,
                R.array.picture_still_dimentions, R.array.picture_still_dimentions_value,
                R.string.pref_default_timelapse_dimentions, "pref_key_timelapse_dimentions"));
        getOption(3).setUserEnabled(false);
    }
}
