/*
 * Camera screen for the apache timelapse command catalog, built on PictureSettingsActivity.
 * onCreate sets functionId before calling the base class, loads the timelapse options into params,
 * builds the layout and groups the option spinners. Choosing a command whose label contains
 * "Start" shows the addon layout, and running such a command first copies the current option
 * values into its arguments. Changes to three apache preference keys are copied into the matching
 * spinners.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.options.OptionsRegistry;

public class RaspiCameraApacheActivity extends PictureSettingsActivity {

  @Override
  protected void onSelectedCommandChanged() {
    // The addon layout and addonEnabled follow whether the selected command's label contains "Start". They
    // are visible and true only when it does.
    if (commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getLabel().contains("Start")) {
      addonLayout.setVisibility(View.VISIBLE);
      addonEnabled = true;
    } else {
      addonLayout.setVisibility(View.GONE);
      addonEnabled = false;
    }
  }

  @Override
  public void onClickExec(View view) {
    // With no Raspberry Pi selected, nothing runs and a short toast is shown instead.
    if (selectedRaspi != null) {
      // The arguments are replaced before super.onClickExec runs, so the base class sees the current
      // command line.
      if (commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getLabel().contains("Start")) {
        // some image/timelapse is shown and still running. Replace it with the current parameters.
        commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().setArguments(params.getValues());
      }
      super.onClickExec(view);
    } else {
      CharSequence text = getResources().getText(R.string.raspi_no_raspi_text).toString();
      int duration = Toast.LENGTH_SHORT;
      Toast toast = Toast.makeText(this, text, duration);
      toast.show();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so it already holds the apache catalog id during the base
    // class's onCreate; later both onSelectedCommandChanged and onClickExec look up the catalog
    // with it.
    functionId = R.array.type_picam_apache;
    super.onCreate(savedInstanceState);
    // The percentage resource is parsed with Integer.valueOf, so a non-numeric value throws
    // NumberFormatException here.
    displayAdMob(getResources().getText(R.string.admob_apache_keyword).toString(),
        Integer.valueOf(getResources().getText(R.string.admob_apache_percentage).toString()));

    // params must be loaded before buildLayout, setupParamLayouts and the indexOfLabel lookups
    // below, since all of them work from it.
    params = OptionsRegistry.getInstance().getApacheTimelapseOptions(this);

    buildLayout(true);
    setupParamLayouts();

    // Each inner array is one group of spinner indices, found by label: three timelapse options,
    // then rotate and flip, then two preview options, then three groups of four picture options.
    setGroups(
        new int[][] { { params.indexOfLabel(R.string.option_spinner_apache_tl),
            params.indexOfLabel(R.string.option_spinner_apache_duration),
            params.indexOfLabel(R.string.option_spinner_apache_dimentions) },
            { params.indexOfLabel(R.string.option_spinner_picture_rotate),
                params.indexOfLabel(R.string.option_spinner_picture_flip) },
            { params.indexOfLabel(R.string.option_spinner_picture_preview),
                params.indexOfLabel(R.string.option_spinner_picture_preview_op) },
            { params.indexOfLabel(R.string.option_spinner_picture_image_effect),
                params.indexOfLabel(R.string.option_spinner_picture_drc),
                params.indexOfLabel(R.string.option_spinner_picture_ev),
                params.indexOfLabel(R.string.option_spinner_picture_exposure_mode) },
            { params.indexOfLabel(R.string.option_spinner_picture_metering_mode),
                params.indexOfLabel(R.string.option_spinner_picture_awb),
                params.indexOfLabel(R.string.option_spinner_picture_iso),
                params.indexOfLabel(R.string.option_spinner_picture_shutter_speed) },
            { params.indexOfLabel(R.string.option_spinner_picture_sharpness),
                params.indexOfLabel(R.string.option_spinner_picture_contrast),
                params.indexOfLabel(R.string.option_spinner_picture_brightness),
                params.indexOfLabel(R.string.option_spinner_picture_saturation) } });
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // The base class handles its own keys first; these branches add only the three apache keys,
    // each read with its string-resource default and written to the spinner at that label's index.
    super.onSharedPreferenceChanged(sharedPreferences, key);
    if (key.equals("pref_key_apache_tl")) {
      setSpinnerValue(params.indexOfLabel(R.string.option_spinner_apache_tl), prefs.getString("pref_key_apache_tl",
          getResources().getText(R.string.pref_default_apache_tl).toString()));
    } else if (key.equals("pref_key_apache_duration")) {
      setSpinnerValue(params.indexOfLabel(R.string.option_spinner_apache_duration), prefs.getString("pref_key_apache_duration",
          getResources().getText(R.string.pref_default_apache_duration).toString()));
    } else if (key.equals("pref_key_apache_dimentions")) {
      setSpinnerValue(params.indexOfLabel(R.string.option_spinner_apache_dimentions), prefs.getString("pref_key_apache_dimentions",
          getResources().getText(R.string.pref_default_apache_dimentions).toString()));
    }
  }

}
