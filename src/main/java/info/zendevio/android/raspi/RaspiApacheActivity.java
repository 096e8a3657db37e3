/*
 * Runs Apache commands from the R.array.function_apache catalog on the selected Pi through
 * ParamSpinnerActivity. Extra option spinners for tail follow, tail lines and log files appear
 * only when the selected command is labelled "tail". At exec time their values become that
 * command's arguments. Changes to the three matching preferences reload the corresponding spinner.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.options.OptionsRegistry;

public class RaspiApacheActivity extends ParamSpinnerActivity {
	/**
	 * Shows the extra options only for the tail command.
	 */
	@Override
	protected void onSelectedCommandChanged() {
		if (commandRepository.findCatalog(functionId).getSelectedGroup()
				.getSelectedCommand().getLabel().equalsIgnoreCase("tail")) {
			addonLayout.setVisibility(View.VISIBLE);
			addonEnabled = true;
		} else {
			addonLayout.setVisibility(View.GONE);
			addonEnabled = false;
		}
	}

	@Override
	public void onClickExec(View view) {
		if (selectedRaspi != null) {
			if (addonEnabled) {
				commandRepository.findCatalog(functionId)
						.getSelectedGroup().getSelectedCommand()
						.setArguments(params.getValues());
			}
			super.onClickExec(view);
		} else {
			Toast.makeText(
					this,
					getResources().getText(R.string.raspi_no_raspi_text)
							.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		functionId = R.array.function_apache;
		super.onCreate(savedInstanceState);
		String admobKeyword = getResources().getText(
				R.string.admob_apache_keyword).toString();
		int admobPct = Integer.valueOf(getResources().getText(
				R.string.admob_apache_percentage).toString());
		displayAdMob(admobKeyword, admobPct);
		params = OptionsRegistry.getInstance().getApacheLogOptions(this,
				prefs);
		buildLayout(true);
		setupParamLayouts();
		// One group of three spinner indexes, looked up by label so the grouping holds whatever
		// order the options have in params.
		int [][] groups = new int[1][3];
		groups[0][0] = params.indexOfLabel(R.string.option_spinner_tail_follow);
		groups[0][1] = params.indexOfLabel(R.string.option_spinner_tail_lines);
		groups[0][2] = params.indexOfLabel(R.string.option_spinner_apache_log_files);
		setGroups(groups);
	}

	/**
	 * The stpes to take if some preference has changed
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		int spinnerId;
		String defaultValue;
		String preferenceKey;
		if (key.equals("pref_key_tail_follow")) {
			spinnerId = params.indexOfLabel(R.string.option_spinner_tail_follow);
			preferenceKey = "pref_key_tail_follow";
			defaultValue = getResources().getText(R.string.pref_default_tail_follow).toString();
		} else if (key.equals("pref_key_tail_lines")) {
			spinnerId = params.indexOfLabel(R.string.option_spinner_tail_lines);
			preferenceKey = "pref_key_tail_lines";
			defaultValue = getResources().getText(R.string.pref_default_tail_lines).toString();
		} else if (key.equals("pref_key_apache_log_files")) {
			spinnerId = params.indexOfLabel(R.string.option_spinner_apache_log_files);
			preferenceKey = "pref_key_apache_log_files";
			defaultValue = getResources().getText(R.string.pref_default_apache_log_files).toString();
		} else {
			return;
		}
		loadSpinnerValue(spinnerId, preferenceKey, defaultValue);
	}
}
