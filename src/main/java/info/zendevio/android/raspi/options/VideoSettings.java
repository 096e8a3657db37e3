/*
 * Builds the video option group over the picture options with duration, dimensions, framerate and
 * bitrate spinners. Each is locked with setUserEnabled(false) and passed to applyFreeLimit with 1,
 * the same argument the timelapse group uses.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

/**
 * Same pattern as TimelapseSettings: the picture options are built first, then four video spinners
 * are inserted at positions 0 to 3, ahead of them.
 */
public class VideoSettings extends PictureOptions {

    public VideoSettings(Activity a) {
        super(a);
        // Duration borrows the still_timeout label and value arrays, paired with a raspivid
        // duration prefix and its own default and preference key.
        addOption(0, new SpinnerOption(a, R.string.option_spinner_vid_duration, R.string.raspivid_duration_prefix,
                R.array.still_timeout, R.array.still_timeout_value,
                R.string.pref_default_vid_duration, "pref_key_vid_duration"));
        // getOption(0) still names the duration spinner after the later inserts, because they all
        // go at higher indices.
        getOption(0).setUserEnabled(false);
        getOption(0).applyFreeLimit(a.getResources().getString(R.string.max_free_vid_duration_value), 1);

        addOption(1, new SpinnerOption(a, R.string.option_spinner_vid_dimentions, -1, //no prefix
                R.array.picture_vid_dimentions, R.array.picture_vid_dimentions_value,
                R.string.pref_default_vid_dimentions, "pref_key_vid_dimentions"));
        getOption(1).setUserEnabled(false);
        getOption(1).applyFreeLimit(a.getResources().getString(R.string.max_free_vid_dimentions_value), 1);

        // Only duration and framerate carry raspivid prefixes; dimensions and bitrate pass -1.
        addOption(2, new SpinnerOption(a, R.string.option_spinner_vid_framerate, R.string.raspivid_framerate_prefix,
                R.array.vid_framerate, R.array.vid_framerate_value,
                R.string.pref_default_vid_framerate, "pref_key_vid_framerate"));
        getOption(2).setUserEnabled(false);
        getOption(2).applyFreeLimit(a.getResources().getString(R.string.max_free_vid_framerate_value), 1);

        addOption(3, new SpinnerOption(a, R.string.option_spinner_vid_bitrate, -1,
                R.array.vid_bitrate, R.array.vid_bitrate_value,
                R.string.pref_default_vid_bitrate, "pref_key_vid_bitrate"));
        getOption(3).setUserEnabled(false);
        getOption(3).applyFreeLimit(a.getResources().getString(R.string.max_free_vid_bitrate_value), 1);

    }
}
