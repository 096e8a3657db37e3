/*
 * Lets the user configure and run CodeBug commands. onSelectedCommandChanged turns the add-on
 * panel and addonEnabled off for a fixed set of group names and command labels, and on for
 * everything else. onClickExec, when addonEnabled is set, builds a three-value argument array (job
 * mode, loops, speed) for the selected command and then always hands off to the superclass.
 * onCreate sets functionId to the CodeBug catalog, loads the CodeBug options and places them in a
 * single group. Changes to three CodeBug preference keys reload the matching spinners.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import info.zendevio.android.raspi.options.OptionsRegistry;

public class RaspiCodeBugActivity extends ParamSpinnerActivity {

    /**
     * Show the options only for commands that take arguments.
     */
    @Override
    protected void onSelectedCommandChanged() {
        // The panel shows only if none of these tests match. Group names are compared ignoring
        // case, while command labels use the case-sensitive contains. For example, a group named
        // "Running" or a command labelled "All Leds off" hides the panel. Each test repeats the
        // catalog lookup, so each one reads the current selection.
        if (!commandRepository.findCatalog(functionId).getSelectedGroup().getName().equalsIgnoreCase("view_my_codebug") &&
                !commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getLabel().contains("Leds off") &&
                !commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getLabel().contains("Stop") &&
                !commandRepository.findCatalog(functionId).getSelectedGroup().getName().equalsIgnoreCase("Tether_I2C_Install") &&
                !commandRepository.findCatalog(functionId).getSelectedGroup().getName().equalsIgnoreCase("CodeBug_i2c_to_Pi") &&
                !commandRepository.findCatalog(functionId).getSelectedGroup().getName().equalsIgnoreCase("running") &&
                !commandRepository.findCatalog(functionId).getSelectedGroup().getName().equalsIgnoreCase("stop")) {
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
        // The array order is job mode, loops, speed. Reordering it changes which value lands in
        // which argument position.
        if (addonEnabled) {
            String[] args = new String[] {
                    params.getValue(params.indexOfLabel(R.string.option_spinner_job_mode)),
                    params.getValue(params.indexOfLabel(R.string.option_spinner_codebug_loops)),
                    params.getValue(params.indexOfLabel(R.string.option_spinner_codebug_speed)),
            };
            commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().setArguments(args);
        }
        // This call runs whether or not arguments were set. When addonEnabled is false, the
        // command keeps the arguments it already holds.
        super.onClickExec(view);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        functionId = R.array.function_codebug;
        super.onCreate(savedInstanceState);
        displayAdMob(getResources().getText(R.string.admob_codebug_keyword).toString(),
                Integer.valueOf(getResources().getText(R.string.admob_codebug_percentage).toString()));
        // The CodeBug options are loaded from the context alone; no prefs is passed, unlike the
        // camera activities.
        params = OptionsRegistry.getInstance().getCodebugOptions(this);
        buildLayout(true);
        setupParamLayouts();
        // The single group holds exactly the three options that onClickExec reads into the
        // argument array.
        setGroups(new int[][]{
                {
                        // CodeBug group
                        params.indexOfLabel(R.string.option_spinner_job_mode),
                        params.indexOfLabel(R.string.option_spinner_codebug_loops),
                        params.indexOfLabel(R.string.option_spinner_codebug_speed),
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
        // The key "pref_key_codebug_text_speed" further down maps to the speed option and to the
        // pref_default_codebug_speed default, even though the key and resource names differ.
        if (key.equals("pref_key_codebug_loops")) {
            value = getResources().getText(R.string.pref_default_codebug_loops).toString();
            itemId = params.indexOfLabel(R.string.option_spinner_codebug_loops);
            loadSpinnerValue(itemId, "pref_key_codebug_loops", value);
        } else if (key.equals("pref_key_codebug_job_mode")) {
            value = getResources().getText(R.string.pref_default_codebug_job_mode).toString();
            itemId = params.indexOfLabel(R.string.option_spinner_job_mode);
            loadSpinnerValue(itemId, "pref_key_codebug_job_mode", value);
        } else if (key.equals("pref_key_codebug_text_speed")) {
            value = getResources().getText(R.string.pref_default_codebug_speed).toString();
            itemId = params.indexOfLabel(R.string.option_spinner_codebug_speed);
            loadSpinnerValue(itemId, "pref_key_codebug_text_speed", value);
        }
    }
}
