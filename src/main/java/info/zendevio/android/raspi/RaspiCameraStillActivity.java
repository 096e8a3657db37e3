/*
 * Lets the user configure and run still-picture commands on a selected Raspberry Pi. onCreate sets
 * functionId to the still-camera catalog, loads the still-picture options and sorts their indexes
 * into six display groups. When the selected command changes, label matching decides which timeout
 * row is shown and whether the add-on panel and addonEnabled are on. onClickExec copies the option
 * values into the command only while addonEnabled is set, and only when a Pi is selected, before
 * handing off to the superclass. Changes to the three still-specific preference keys reload their
 * spinners after the superclass has handled the change.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.options.Command;
import info.zendevio.android.raspi.options.OptionsRegistry;

/**
 * commandRepository, functionId, params, paramLayouts, addonLayout, addonEnabled, selectedRaspi
 * and prefs are not declared here, so they come from the inherited activity chain and are shared
 * with it.
 */
public class RaspiCameraStillActivity extends PictureSettingsActivity {

    /**
     * Show the options that fit the selected command.
     *
     */
    @Override
    protected void onSelectedCommandChanged() {
        // This shows or hides option rows for the selected command. A label
        // containing "Timer" shows the single timeout and hides the multi-shot timeout. "1. Start
        // Camera" (case-insensitive) does the reverse. Any other label leaves both rows as they
        // were.
        Command selectedCommand = commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();
        // Each row is switched in two places: the view in paramLayouts and the option's own
        // visible flag, so the two stay in step. paramLayouts is indexed by the same option index
        // that params.indexOfLabel returns. For example, a label "3. Timer" shows the single
        // timeout row and hides the multi-shot timeout row.
        if (selectedCommand.getLabel().contains("Timer")) {
            paramLayouts[params.indexOfLabel(R.string.option_spinner_still_timeout)].setVisibility(View.VISIBLE);
            params.getOption(params.indexOfLabel(R.string.option_spinner_still_timeout)).setVisible(true);
            paramLayouts[params.indexOfLabel(R.string.option_spinner_still_multi_shot_timeout)].setVisibility(View.GONE);
            params.getOption(params.indexOfLabel(R.string.option_spinner_still_multi_shot_timeout)).setVisible(false);
        } else if (selectedCommand.getLabel().equalsIgnoreCase("1. Start Camera")) {
            paramLayouts[params.indexOfLabel(R.string.option_spinner_still_timeout)].setVisibility(View.GONE);
            params.getOption(params.indexOfLabel(R.string.option_spinner_still_timeout)).setVisible(false);
            paramLayouts[params.indexOfLabel(R.string.option_spinner_still_multi_shot_timeout)].setVisibility(View.VISIBLE);
            params.getOption(params.indexOfLabel(R.string.option_spinner_still_multi_shot_timeout)).setVisible(true);
            // The long toast appears every time "1. Start Camera" becomes the selected command,
            // not only the first time.
            Toast.makeText(this, R.string.paspi_ssh_multi_shot_toast, Toast.LENGTH_LONG).show();
        }
        // The add-on panel and addonEnabled always change together. The flag tells
        // onClickExec to copy option values into the command. Labels are matched as text, so
        // renaming a command label changes this behaviour.
        if (selectedCommand.getLabel().contains("Timer") ||
                selectedCommand.getLabel().contains("Preview") ||
                selectedCommand.getLabel().equalsIgnoreCase("1. Start Camera")) {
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
        // The command is looked up before the null check because both the Shutter label test and
        // the argument copy below need it.
        Command selectedCommand = commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();
        if (selectedRaspi != null) {
            // Shutter gets an extra toast before running. Its arguments follow addonEnabled
            // like any other command.
            if (selectedCommand.getLabel().equalsIgnoreCase("2. Shutter")) {
                Toast.makeText(this, getResources().getText(R.string.raspi_ssh_picture_shutter_toast).toString(),
                        Toast.LENGTH_SHORT).show();
            }
            // When addonEnabled is false, the command keeps whatever arguments it already holds.
            if (addonEnabled) {
                selectedCommand.setArguments(params.getValues());
            }
            // The superclass runs after the arguments have been set, so the execution it starts
            // sees the new values.
            super.onClickExec(view);
        } else {
            // With no Pi selected, nothing is executed and only this toast is shown.
            Toast.makeText(this, getResources().getText(R.string.raspi_no_raspi_text).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // functionId is assigned before super.onCreate so that the value is already set while the
        // superclass setup runs.
        functionId = R.array.function_camera_still;
        super.onCreate(savedInstanceState);
        // The percentage comes from a string resource parsed with Integer.valueOf, so a
        // non-numeric resource would throw NumberFormatException here.
        displayAdMob(getResources().getText(R.string.admob_camera_keyword).toString(),
                Integer.valueOf(getResources().getText(R.string.admob_camera_percentage).toString()));
        // params is set only after super.onCreate has finished. buildLayout, setupParamLayouts and
        // every indexOfLabel call below depend on it, so this line must come first.
        params = OptionsRegistry.getInstance().getStillPictureOptions(this, prefs);
        buildLayout(true);
        setupParamLayouts();
        // Each inner array holds the option indexes of one group, and the groups appear in this
        // order. Every index is resolved against the params loaded above.
        setGroups(new int[][]{
                {
                        // still picture group
                        params.indexOfLabel(R.string.option_spinner_still_timeout),
                        params.indexOfLabel(R.string.option_spinner_still_multi_shot_timeout),
                        params.indexOfLabel(R.string.option_spinner_still_dimentions),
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
        // Only these three keys are handled here; every other key is handled only by the
        // superclass call above. For example, changing "pref_key_still_dimentions" finds the
        // dimensions option index and passes that key and the default string from the resources to
        // loadSpinnerValue.
        if (key.equals("pref_key_still_timeout")) {
            value = getResources().getText(R.string.pref_default_still_timeout).toString();
            itemId = params.indexOfLabel(R.string.option_spinner_still_timeout);
            loadSpinnerValue(itemId, "pref_key_still_timeout", value);
        } else if (key.equals("pref_key_still_multi_shot_timeout")) {
            value = getResources().getText(R.string.pref_default_still_multi_shot_timeout).toString();
            itemId = params.indexOfLabel(R.string.option_spinner_still_multi_shot_timeout);
            loadSpinnerValue(itemId, "pref_key_still_multi_shot_timeout", value);
        } else if (key.equals("pref_key_still_dimentions")) {
            value = getResources().getText(R.string.pref_default_still_dimentions).toString();
            itemId = params.indexOfLabel(R.string.option_spinner_still_dimentions);
            loadSpinnerValue(itemId, "pref_key_still_dimentions", value);
        }
    }
}
