/*
 * Mirrors changes to picture preferences into the matching spinner among the inherited option
 * columns. Each recognised key maps to an option, found by its label resource, and to a default
 * string resource. The stored value, or that default, is then selected through setSpinnerValue.
 * Any other key returns once the superclass has handled it.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.content.res.Resources;

public class PictureSettingsActivity extends ParamSpinnerActivity
{

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key)
  {
    // The superclass handler runs for every key, including keys this method ignores.
    super.onSharedPreferenceChanged(sharedPreferences, key);

    // Exactly one branch below fills id, p, k, resources and defaultResId; an unmatched key
    // returns before any of them is used.
    int id;
    SharedPreferences p;
    String k;
    Resources resources;
    int defaultResId;

    // Keys are tested in sequence, and the first match picks the option, key and default.
    if (key.equals("pref_key_picture_rotate"))
    {
      // indexOfLabel finds the option column by its label resource; every branch below follows
      // this pattern.
      id = params
          .indexOfLabel(R.string.option_spinner_picture_rotate);
      // p is always the activity's prefs field, not the sharedPreferences argument.
      p = prefs;
      k = "pref_key_picture_rotate";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_rotate;
    }
    else if (key.equals("pref_key_picture_flip"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_flip);
      p = prefs;
      k = "pref_key_picture_flip";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_flip;
    }
    else if (key.equals("pref_key_picture_preview"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_preview);
      p = prefs;
      k = "pref_key_picture_preview";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_preview;
    }
    else if (key.equals("pref_key_picture_preview_op"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_preview_op);
      p = prefs;
      k = "pref_key_picture_preview_op";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_preview_op;
    }
    else if (key.equals("pref_key_picture_metering_mode"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_metering_mode);
      p = prefs;
      k = "pref_key_picture_metering_mode";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_metering_mode;
    }
    else if (key.equals("pref_key_picture_awb"))
    {
      id = params.indexOfLabel(R.string.option_spinner_picture_awb);
      p = prefs;
      k = "pref_key_picture_awb";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_awb;
    }
    else if (key.equals("pref_key_picture_iso"))
    {
      // Same lookup as the other branches; only the label, key and default resource change.
      id = params.indexOfLabel(R.string.option_spinner_picture_iso);
      p = prefs;
      k = "pref_key_picture_iso";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_iso;
    }
    else if (key.equals("pref_key_picture_shutter_speed"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_shutter_speed);
      p = prefs;
      k = "pref_key_picture_shutter_speed";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_shutter_speed;
    }
    else if (key.equals("pref_key_picture_image_effect"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_image_effect);
      p = prefs;
      k = "pref_key_picture_image_effect";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_image_effect;
    }
    else if (key.equals("pref_key_picture_drc"))
    {
      id = params.indexOfLabel(R.string.option_spinner_picture_drc);
      p = prefs;
      k = "pref_key_picture_drc";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_drc;
    }
    else if (key.equals("pref_key_picture_ev"))
    {
      id = params.indexOfLabel(R.string.option_spinner_picture_ev);
      p = prefs;
      k = "pref_key_picture_ev";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_ev;
    }
    else if (key.equals("pref_key_picture_exposure_mode"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_exposure_mode);
      p = prefs;
      k = "pref_key_picture_exposure_mode";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_exposure_mode;
    }
    else if (key.equals("pref_key_picture_sharpness"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_sharpness);
      p = prefs;
      k = "pref_key_picture_sharpness";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_sharpness;
    }
    else if (key.equals("pref_key_picture_contrast"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_contrast);
      p = prefs;
      k = "pref_key_picture_contrast";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_contrast;
    }
    else if (key.equals("pref_key_picture_brightness"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_brightness);
      p = prefs;
      k = "pref_key_picture_brightness";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_brightness;
    }
    else if (key.equals("pref_key_picture_saturation"))
    {
      id = params
          .indexOfLabel(R.string.option_spinner_picture_saturation);
      p = prefs;
      k = "pref_key_picture_saturation";
      resources = getResources();
      defaultResId = R.string.pref_default_picture_saturation;
    }
    else
    {
      return; // other preference values do not need to be mirrored to the
              // spinner
    }

    // Example: a change to pref_key_picture_iso finds the ISO option, reads its string with
    // pref_default_picture_iso as fallback, and selects it. A value not among the option's stored
    // values selects index 0, and the option may still substitute an index of its own.
    setSpinnerValue(id, p.getString(k, resources.getText(defaultResId).toString()));
  }

}
