/*
 * Builds the shared list of camera spinners used by the picture option groups: orientation and
 * preview settings first, then exposure, colour and image adjustments. Each spinner is read from
 * and saved under its own preference key. Subclasses insert their own spinners at the front, so
 * every index here shifts by the number they add. Several spinners get a free cap tied to product
 * 1 in PurchaseRights, which limits non-owners to entries up to a given stored value.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class PictureOptions extends OptionGroup
{
    public PictureOptions(final Activity activity)
    {
        super(activity);

        // The first four options have prefixRes -1, so getValues emits them without a flag prefix.
        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_rotate, -1, R.array.picture_rotate,
                R.array.picture_rotate_value, R.string.pref_default_picture_rotate, "pref_key_picture_rotate"));
        // Flip, like rotate, keeps separate display and stored arrays, so the spinner shows labels
        // while getValues emits the stored text.
        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_flip, -1, R.array.picture_flip,
                R.array.picture_flip_value, R.string.pref_default_picture_flip, "pref_key_picture_flip"));

        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_preview, -1, R.array.picture_preview,
                R.array.picture_preview_value, R.string.pref_default_picture_preview, "pref_key_picture_preview"));

        // Passes the value array twice, so the preview option spinner lists the stored strings
        // directly; most later spinners do the same.
        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_preview_op, -1, R.array.picture_preview_op_value,
                R.array.picture_preview_op_value, R.string.pref_default_picture_preview_op, "pref_key_picture_preview_op"));

        // From here on prefixRes names a flag prefix, and getValues emits "prefix value".
        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_metering_mode,
                R.string.raspistill_metering_mode_prefix, R.array.picture_metering_mode_value,
                R.array.picture_metering_mode_value, R.string.pref_default_picture_metering_mode,
                "pref_key_picture_metering_mode"));

        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_awb,
                R.string.raspistill_awb_prefix, R.array.picture_awb_value,
                R.array.picture_awb_value, R.string.pref_default_picture_awb, "pref_key_picture_awb"));

        // The cap is read as a stored value from a string resource; non-owners of product 1 cannot
        // select an entry past that value's index in the AWB list.
        getLastOption().applyFreeLimit(activity.getResources().getString(R.string.max_free_picture_awb), 1);

        // getValues leaves this option out when its prefix is "-iso" and its value is "auto".
        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_iso,
                R.string.raspistill_iso_prefix, R.array.picture_iso_value,
                R.array.picture_iso_value, R.string.pref_default_picture_iso, "pref_key_picture_iso"));

        // ISO gets the same product-1 cap, from its own resource.
        getLastOption().applyFreeLimit(activity.getResources().getString(R.string.max_free_picture_iso), 1);

        // This option has separate display and stored arrays. It is left out when its prefix is
        // "-ss" and its value is "auto".
        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_shutter_speed,
                R.string.raspistill_shutter_Speed_prefix, R.array.picture_shutter_speed,
                R.array.picture_shutter_speed_value, R.string.pref_default_picture_shutter_speed,
                "pref_key_picture_shutter_speed"));

        // The cap resource must name an entry of picture_shutter_speed_value rather than a display
        // label, since applyFreeLimit searches the stored values.
        getLastOption().applyFreeLimit(activity.getResources().getString(R.string.max_free_picture_shutter_speed), 1);

        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_image_effect,
                R.string.raspistill_image_effect_prefix, R.array.picture_image_effect_value,
                R.array.picture_image_effect_value, R.string.pref_default_picture_image_effect, "pref_key_picture_image_effect"));

        // Image effect is capped too. DRC, EV and the four spinners after exposure mode get no
        // applyFreeLimit, so their maxAllowedIndex stays Integer.MAX_VALUE and any entry can be
        // chosen.
        getLastOption().applyFreeLimit(activity.getResources().getString(R.string.max_free_image_effect), 1);

        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_drc,
                R.string.raspistill_drc_prefix, R.array.picture_drc_value,
                R.array.picture_drc_value, R.string.pref_default_picture_drc, "pref_key_picture_drc"));

        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_ev,
                R.string.raspistill_ev_prefix, R.array.picture_ev_value,
                R.array.picture_ev_value, R.string.pref_default_picture_ev, "pref_key_picture_ev"));

        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_exposure_mode,
                R.string.raspistill_exposure_mode_prefix, R.array.picture_exposure_mode_value,
                R.array.picture_exposure_mode_value, R.string.pref_default_picture_exposure_mode,
                "pref_key_picture_exposure_mode"));

        // Exposure mode is the last capped spinner; its cap comes from max_free_exposure_mode.
        getLastOption().applyFreeLimit(activity.getResources().getString(R.string.max_free_exposure_mode), 1);

        // Sharpness, contrast, brightness and saturation each emit their prefix and value whenever
        // they are visible and active.
        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_sharpness,
                R.string.raspistill_sharpness_prefix, R.array.picture_sharpness_value,
                R.array.picture_sharpness_value, R.string.pref_default_picture_sharpness, "pref_key_picture_sharpness"));

        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_contrast,
                R.string.raspistill_contrast_prefix, R.array.picture_contrast_value,
                R.array.picture_contrast_value, R.string.pref_default_picture_contrast, "pref_key_picture_contrast"));

        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_brightness,
                R.string.raspistill_brightness_prefix, R.array.picture_brightness_value,
                R.array.picture_brightness_value, R.string.pref_default_picture_brightness, "pref_key_picture_brightness"));

        // Saturation is appended last, so it stays the final entry in getValues for any subclass
        // that only inserts at the front.
        addOption(new SpinnerOption(activity, R.string.option_spinner_picture_saturation,
                R.string.raspistill_saturation_prefix, R.array.picture_saturation_value,
                R.array.picture_saturation_value, R.string.pref_default_picture_saturation, "pref_key_picture_saturation"));

    }
}
