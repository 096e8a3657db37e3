/*
 * Runs apt-get commands from R.array.type_apt_get on the selected Pi, with an option spinner whose
 * value tracks "pref_key_apt_get". The options are hidden for groups and commands that take none.
 * When shown, their values are attached as the command's arguments at exec time. No spinner
 * grouping is set.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.options.OptionsRegistry;

public class RaspiAptGetActivity extends ParamSpinnerActivity {

	/**
	 * Hides the extra options for commands that take no arguments.
	 */
	@Override
	protected void onSelectedCommandChanged() {

		if (commandRepository.findCatalog(functionId).getSelectedGroup().getName()
				.contains("Update")
				|| commandRepository.findCatalog(functionId).getSelectedGroup().getName()
						.contains("Full_Upgrade")
				|| commandRepository.findCatalog(functionId).getSelectedGroup().getName()
						.contains("pi_firmware")
				|| commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand()
						.getLabel().contains("3. Pillow")
				|| commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand()
						.getLabel().contains("4. reboot")
				|| commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand()
						.getLabel().contains("Patch")
				|| commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand()
						.getLabel().contains("I2C Tether")
				|| commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand()
						.getLabel().contains("dpkg")) {
			addonLayout.setVisibility(View.GONE);
			addonEnabled = false;
		} else {
			addonLayout.setVisibility(View.VISIBLE);
			addonEnabled = true;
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
	public void onCreate(Bundle savedInstanceState) {
		functionId = R.array.type_apt_get;
		super.onCreate(savedInstanceState);
		String admobKeyword = getResources().getText(
				R.string.admob_apt_get_keyword).toString();
		int admobPct = Integer.valueOf(getResources().getText(
				R.string.admob_apt_get_percentage).toString());
		displayAdMob(admobKeyword, admobPct);
		params = OptionsRegistry.getInstance().getAptGetOptions(this,
				prefs);
		buildLayout(true);
		setupParamLayouts();
		setGroups(null);
	}

	/**
	 * The stpes to take if some preference has changed
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if (key.equals("pref_key_apt_get")) {
			String defaultValue = getResources().getText(R.string.pref_default_apt_get)
					.toString();
			String type = prefs.getString("pref_key_apt_get", defaultValue);
			setSpinnerValue(params.indexOfLabel(R.string.option_spinner_apt_get),
					type);
		}
	}
}
