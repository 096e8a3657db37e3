/*
 * Adds a row-grouped set of option spinners to the parent's command screen for the
 * function_sense_hat catalog. onCreate loads the option list from OptionsRegistry, builds the
 * layout and arranges seven spinners into rows of three, two and two. onSelectedCommandChanged
 * hides those spinners for certain groups and commands. When they are visible, onClickExec copies
 * their seven values into the selected command's arguments before the parent runs it. Preference
 * changes for any of the seven keys reload the matching spinner.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import info.zendevio.android.raspi.options.OptionsRegistry;

public class RaspiSenseHatActivity extends ParamSpinnerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate so the catalog id is in place while the parent's onCreate
		// runs.
		functionId=R.array.function_sense_hat;
		super.onCreate(savedInstanceState);
		
		displayAdMob(getResources().getText(R.string.admob_sense_hat_keyword).toString(), 
				Integer.valueOf(getResources().getText(R.string.admob_sense_hat_percentage).toString()));
		
		// params must be loaded before buildLayout and indexOfLabel are used below.
		params=OptionsRegistry.getInstance().getSenseHatSettings(this);
		
		//set usual activity layout from ParamSpinnerActivity
		buildLayout(true);

		setupParamLayouts();
		
		//option spinners, grouped per row
		int groups[][]=new int[][] {
				{
					params.indexOfLabel(R.string.option_spinner_job_mode),
					params.indexOfLabel(R.string.option_spinner_sense_hat_loops),
					params.indexOfLabel(R.string.option_spinner_sense_hat_rgb),
				},
				{
					params.indexOfLabel(R.string.option_spinner_sense_hat_rotation),
					params.indexOfLabel(R.string.option_spinner_sense_hat_text_speed),
				},
				{
					params.indexOfLabel(R.string.option_spinner_sense_hat_text_color),
					params.indexOfLabel(R.string.option_spinner_sense_hat_bg_color),
				}
					
		};
		// Each inner array is one row of spinners, given as indices into params looked up by
		// label.
		setGroups(groups);
	}
	
	@Override
	protected void onSelectedCommandChanged() {
		
		// Group names are compared ignoring case, while "Leds off" and "Stop" must appear in the
		// command label with exactly that case; any match hides the spinners and turns off
		// argument passing.
		if(commandRepository.findCatalog(functionId).getSelectedGroup().getName().equalsIgnoreCase("view_my_sense")
				||commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getLabel().contains("Leds off")
				||commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getLabel().contains("Stop")
				||commandRepository.findCatalog(functionId).getSelectedGroup().getName().equalsIgnoreCase("running")
				||commandRepository.findCatalog(functionId).getSelectedGroup().getName().equalsIgnoreCase("stop")) {
			
			addonLayout.setVisibility(View.GONE);
			addonEnabled=false;
			
		}
		else {
			
			addonLayout.setVisibility(View.VISIBLE);
			addonEnabled=true;
		}
	}
	
	@Override
	public void onClickExec(View view) {
		
		if(addonEnabled) {
			
			// The seven values are taken in the same order as the rows built in onCreate: job
			// mode, loops, rgb, rotation, text speed, text color, bg color.
			String spinnerEntries[]=new String[]{
					params.getValue(params.indexOfLabel(R.string.option_spinner_job_mode)),
					params.getValue(params.indexOfLabel(R.string.option_spinner_sense_hat_loops)),
					params.getValue(params.indexOfLabel(R.string.option_spinner_sense_hat_rgb)),
					
					params.getValue(params.indexOfLabel(R.string.option_spinner_sense_hat_rotation)),
					params.getValue(params.indexOfLabel(R.string.option_spinner_sense_hat_text_speed)),
					
					params.getValue(params.indexOfLabel(R.string.option_spinner_sense_hat_text_color)),
					params.getValue(params.indexOfLabel(R.string.option_spinner_sense_hat_bg_color)),
			};
			// The arguments are set on the catalog's selected command itself, so they stay there
			// for later runs until replaced.
			commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().setArguments(spinnerEntries);
		}
		// The parent's exec always runs, with or without new arguments.
		super.onClickExec(view);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		super.onSharedPreferenceChanged(sharedPreferences, key);
		
		int optionIndex;
		String prefKey;
		String defaultValue;
		
		// Each of the seven preference keys maps to its spinner index and its string-resource
		// default; any other key returns after the parent has handled it.
		if (key.equals("pref_key_sense_hat_loops")) {

			optionIndex = params.indexOfLabel(R.string.option_spinner_sense_hat_loops);
			prefKey = "pref_key_sense_hat_loops";
			defaultValue = getResources().getText(R.string.pref_default_sense_hat_loops).toString();
		}
		else if (key.equals("pref_key_sense_hat_job_mode")) {

			optionIndex = params.indexOfLabel(R.string.option_spinner_job_mode);
			prefKey = "pref_key_sense_hat_job_mode";
			defaultValue = getResources().getText(R.string.pref_default_sense_hat_job_mode).toString();
		}
		else if (key.equals("pref_key_sense_hat_rgb")) {

			optionIndex = params.indexOfLabel(R.string.option_spinner_sense_hat_rgb);
			prefKey = "pref_key_sense_hat_rgb";
			defaultValue = getResources().getText(R.string.pref_default_sense_hat_rgb).toString();
		}
		else if (key.equals("pref_key_sense_hat_rotation")) {

			optionIndex = params.indexOfLabel(R.string.option_spinner_sense_hat_rotation);
			prefKey = "pref_key_sense_hat_rotation";
			defaultValue = getResources().getText(R.string.pref_default_sense_hat_rotation).toString();
		}
		else if (key.equals("pref_key_sense_hat_text_speed")) {

			optionIndex = params.indexOfLabel(R.string.option_spinner_sense_hat_text_speed);
			prefKey = "pref_key_sense_hat_text_speed";
			defaultValue = getResources().getText(R.string.pref_default_sense_hat_text_speed).toString();
		}
		else if (key.equals("pref_key_sense_hat_text_color")) {

			optionIndex = params.indexOfLabel(R.string.option_spinner_sense_hat_text_color);
			prefKey = "pref_key_sense_hat_text_color";
			defaultValue = getResources().getText(R.string.pref_default_sense_hat_text_color).toString();
		}
		else if (key.equals("pref_key_sense_hat_bg_color")) {

			optionIndex = params.indexOfLabel(R.string.option_spinner_sense_hat_bg_color);
			prefKey = "pref_key_sense_hat_bg_color";
			defaultValue = getResources().getText(R.string.pref_default_sense_hat_bg_color).toString();
		}
		else 
			return;
		
		// Reloads only the one spinner whose preference changed, using the default when the
		// preference has no value.
		loadSpinnerValue(optionIndex, prefKey,defaultValue);
	}
	
}
