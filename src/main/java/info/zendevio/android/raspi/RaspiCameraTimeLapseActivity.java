/*
 * Lets the user configure and run time-lapse commands on a selected Raspberry Pi. onCreate sets
 * functionId to the time-lapse catalog, loads the time-lapse options and arranges them into seven
 * groups. When the selected command changes, the add-on panel is shown for labels containing
 * "Start jpg" or "Start avconv". For "Start avconv" the visible options and active groups are
 * narrowed to the frame-rate option in the output video group. onClickExec copies the option
 * values into the command only when addonEnabled is set and a Pi is selected. Changes to the four
 * time-lapse preference keys read the stored string and set the matching spinner.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.options.Command;
import info.zendevio.android.raspi.options.OptionsRegistry;

/**
 * Activity for time-lapse commands. It extends ParamSpinnerActivity directly rather than
 * PictureSettingsActivity.
 */
public class RaspiCameraTimeLapseActivity extends ParamSpinnerActivity {

    /**
     * Show and enable the options that fit the selected command.
     *
     */
    @Override
    protected void onSelectedCommandChanged() {
        Command selectedCommand = commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();
        // Both tests use the case-sensitive String.contains, so a label such as "2. Start jpg"
        // matches, while "start jpg" does not.
        if (selectedCommand.getLabel().contains("Start jpg") || selectedCommand.getLabel().contains("Start avconv")) {
            addonLayout.setVisibility(View.VISIBLE);
            addonEnabled = true;
        } else {
            addonLayout.setVisibility(View.GONE);
            addonEnabled = false;
        }
        if (selectedCommand.getLabel().contains("Start avconv")) {
            // Every option is hidden first and then only the frame-rate option is made visible
            // again. The dimensions option, which is also in group 1, therefore stays hidden.
            for (int i = 0; i < params.getOptionCount(); i++) params.getOption(i).setVisible(false);
            params.getOption(params.indexOfLabel(R.string.option_spinner_timelapse_framerate)).setVisible(true);
            // All groups are turned off and only index 1 is turned back on. currentGroup is
            // pointed at it so that showCurrentGroup displays that group.
            for (int i = 0; i < groupActive.length; i++) groupActive[i] = false;
            groupActive[1] = true;
            currentGroup = 1;
        } else {
            // Any other command undoes the avconv narrowing: every option becomes visible, every
            // group active, and display starts again at group 0.
            for (int i = 0; i < params.getOptionCount(); i++) params.getOption(i).setVisible(true);
            for (int i = 0; i < groupActive.length; i++) groupActive[i] = true;
            currentGroup = 0;
        }
        // showCurrentGroup runs after both branches, so the display always reflects the
        // groupActive and currentGroup values just set.
        showCurrentGroup();
    }

    /**
     * Trigger command execution.
     *
     * @param view
     */
    @Override
    public void onClickExec(View view) {
        // With no Pi selected, only the toast below is shown and nothing is executed.
        if (selectedRaspi != null) {
            if (addonEnabled) {
                // Arguments are set only while addonEnabled is true. Otherwise the command's
                // arguments are left untouched.
                commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().setArguments(params.getValues());
            }
            super.onClickExec(view);
        } else {
            Toast.makeText(this, getResources().getText(R.string.raspi_no_raspi_text).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // functionId is assigned before super.onCreate so it is already set while the superclass
        // setup runs.
        functionId = R.array.type_camera_timelapse;
        super.onCreate(savedInstanceState);
        displayAdMob(getResources().getText(R.string.admob_camera_keyword).toString(),
                Integer.valueOf(getResources().getText(R.string.admob_camera_percentage).toString()));
        // The time-lapse options are loaded with prefs, after super.onCreate. The layout and the
        // group indexes below are all built from this params.
        params = OptionsRegistry.getInstance().getTimelapseSettings(this, prefs);
        buildLayout(true);
        setupParamLayouts();
        // Group order matters: onSelectedCommandChanged enables only groupActive[1] for "Start avconv",
        // which must map to the output video group.
        setGroups(new int[][]{
                {
                        // Time lapse group
                        params.indexOfLabel(R.string.option_spinner_timelapse_tl),
                        params.indexOfLabel(R.string.option_spinner_timelapse_duration),
                },
                {
                        // Output video group
                        params.indexOfLabel(R.string.option_spinner_timelapse_framerate),
                        params.indexOfLabel(R.string.option_spinner_timelapse_dimentions),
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
        // Unlike the other camera activities, this one reads the stored string itself, falling
        // back to the resource default, and then passes it to setSpinnerValue. For example, if
        // "pref_key_timelapse_tl" has no stored value, the pref_default_timelapse_tl text is what
        // gets set.
        if (key.equals("pref_key_timelapse_tl")) {
            itemId = params.indexOfLabel(R.string.option_spinner_timelapse_tl);
            value = prefs.getString("pref_key_timelapse_tl", getResources().getText(R.string.pref_default_timelapse_tl).toString());
            setSpinnerValue(itemId, value);
        } else if (key.equals("pref_key_timelapse_duration")) {
            itemId = params.indexOfLabel(R.string.option_spinner_timelapse_duration);
            value = prefs.getString("pref_key_timelapse_duration", getResources().getText(R.string.pref_default_timelapse_duration).toString());
            setSpinnerValue(itemId, value);
        } else if (key.equals("pref_key_timelapse_framerate")) {
            itemId = params.indexOfLabel(R.string.option_spinner_timelapse_framerate);
            value = prefs.getString("pref_key_timelapse_framerate", getResources().getText(R.string.pref_default_timelapse_framerate).toString());
            setSpinnerValue(itemId, value);
        } else if (key.equals("pref_key_timelapse_dimentions")) {
            itemId = params.indexOfLabel(R.string.option_spinner_timelapse_dimentions);
            value = prefs.getString("pref_key_timelapse_dimentions", getResources().getText(R.string.pref_default_timelapse_dimentions).toString());
            setSpinnerValue(itemId, value);
        }
    }
}
