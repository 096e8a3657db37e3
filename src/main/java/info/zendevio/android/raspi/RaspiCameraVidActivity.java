/*
 * Lets the user configure and run video commands on a selected Raspberry Pi. onCreate sets
 * functionId to the video catalog, loads the video settings and sorts their indexes into seven
 * display groups. Selecting a command whose label contains "Timer" shows the add-on panel and sets
 * addonEnabled. onClickExec copies the option values into the command only in that state, and only
 * when a Pi is selected. Changes to the duration, dimensions and frame-rate preference keys reload
 * their spinners after the superclass has handled the change.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.options.Command;
import info.zendevio.android.raspi.options.OptionsRegistry;

public class RaspiCameraVidActivity extends PictureSettingsActivity {

    /**
     * Show the options only for timer commands.
     *
     */
    @Override
    protected void onSelectedCommandChanged() {
        // This only toggles the add-on panel and addonEnabled. The option
        // rows themselves are not changed.
        Command selectedCommand = commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();
        // String.contains is case-sensitive, so "Timer" must appear with exactly this
        // capitalisation for the panel to show.
        if (selectedCommand.getLabel().contains("Timer")) {
            addonLayout.setVisibility(View.VISIBLE);
            addonEnabled = true;
        } else {
            addonLayout.setVisibility(View.GONE);
            addonEnabled = false;
        }
    }

    /**
     * Trigger command execution.
     *
     * @param view
     */
    @Override
    public void onClickExec(View view) {
        // The command is looked up once here and reused by the argument copy below.
        Command selectedCommand = commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();
        if (selectedRaspi != null) {
            // If addonEnabled is false, the command's earlier arguments stay unchanged.
            if (addonEnabled) {
                selectedCommand.setArguments(params.getValues());
            }
            // The arguments are set before the superclass call, so the execution it starts uses
            // them.
            super.onClickExec(view);
        } else {
            Toast.makeText(this, getResources().getText(R.string.raspi_no_raspi_text).toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // functionId is assigned before super.onCreate so it is already set while the superclass
        // setup runs.
        functionId = R.array.function_camera_video;
        super.onCreate(savedInstanceState);
        displayAdMob(getResources().getText(R.string.admob_camera_keyword).toString(),
                Integer.valueOf(getResources().getText(R.string.admob_camera_percentage).toString()));
        // params must be set before buildLayout, setupParamLayouts and the indexOfLabel calls in
        // setGroups, all of which work on this option set.
        params = OptionsRegistry.getInstance().getVideoSettings(this, prefs);
        buildLayout(true);
        setupParamLayouts();
        // The first two groups both hold video options: duration with dimensions, then frame rate
        // with bitrate. The remaining five are the same picture groups the still activity uses.
        setGroups(new int[][]{
                {
                        // video group
                        params.indexOfLabel(R.string.option_spinner_vid_duration),
                        params.indexOfLabel(R.string.option_spinner_vid_dimentions),
                },
                {
                        // video group
                        params.indexOfLabel(R.string.option_spinner_vid_framerate),
                        params.indexOfLabel(R.string.option_spinner_vid_bitrate),
                },
                {
                        // image rotation group
                        params.indexOfLabel(R.string.option_spinner_picture_rotate),
                        params.indexOfLabel(R.string.option_spinner_picture_flip),
                },
                {
                        // Image preview options group
                        params.indexOfLabel(R.string.option_spinner_picture_preview),
                        params.indexOfLabel(R.string.option_spinner_picture_preview_op),
                },
                {
                        // Picture effects group
                        params.indexOfLabel(R.string.option_spinner_picture_image_effect),
                        params.indexOfLabel(R.string.option_spinner_picture_drc),
                        params.indexOfLabel(R.string.option_spinner_picture_ev),
                        params.indexOfLabel(R.string.option_spinner_picture_exposure_mode),
                },
                {
                        // Metering group
                        params.indexOfLabel(R.string.option_spinner_picture_metering_mode),
                        params.indexOfLabel(R.string.option_spinner_picture_awb),
                        params.indexOfLabel(R.string.option_spinner_picture_iso),
                        params.indexOfLabel(R.string.option_spinner_picture_shutter_speed),
                },
                {
                        // Aggressivity group
                        params.indexOfLabel(R.string.option_spinner_picture_sharpness),
                        params.indexOfLabel(R.string.option_spinner_picture_contrast),
                        params.indexOfLabel(R.string.option_spinner_picture_brightness),
                        params.indexOfLabel(R.string.option_spinner_picture_saturation),
                }
        });
    }

    /**
     * Update widget state for new setting values
     *
     * @param sharedPreferences
     * @param key
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String value;
        int itemId;
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Only these three keys reload a spinner here; any other key, bitrate included, reaches
        // only the superclass handler.
        if (key.equals("pref_key_vid_duration")) {
            value = getResources().getText(R.string.pref_default_vid_duration).toString();
            itemId = params.indexOfLabel(R.string.option_spinner_vid_duration);
            loadSpinnerValue(itemId, "pref_key_vid_duration", value);
        } else if (key.equals("pref_key_vid_dimentions")) {
            value = getResources().getText(R.string.pref_default_vid_dimentions).toString();
            itemId = params.indexOfLabel(R.string.option_spinner_vid_dimentions);
            loadSpinnerValue(itemId, "pref_key_vid_dimentions", value);
        } else if (key.equals("pref_key_vid_framerate")) {
            value = getResources().getText(R.string.pref_default_vid_framerate).toString();
            itemId = params.indexOfLabel(R.string.option_spinner_vid_framerate);
            loadSpinnerValue(itemId, "pref_key_vid_framerate", value);
        }
    }
}
