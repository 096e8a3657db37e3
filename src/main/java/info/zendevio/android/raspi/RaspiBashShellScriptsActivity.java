/*
 * Displays a bundled shell script's text rather than running a command: exec appends the selected
 * command's binary name to the shell_assets_path string, reads that asset and shows it in the
 * result view. Commands come from R.array.function_bash_shell_scripts_commands.
 */
package info.zendevio.android.raspi;

import android.os.Bundle;
import android.view.View;

import info.zendevio.android.raspi.base.AppUtils;

public class RaspiBashShellScriptsActivity extends RaspiSshCheckActivity {
	/** {@inheritDoc} */
	@Override
	public void onClickExec(View view) {
		String assetPath = getResources().getText(R.string.shell_assets_path).toString();
		assetPath += commandRepository.findCatalog(functionId)
				.getSelectedGroup().getSelectedCommand().getBinary();
		String result = AppUtils.readAsset(this, assetPath);
		commandResultText.setText(result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		functionId = R.array.function_bash_shell_scripts_commands;
		super.onCreate(savedInstanceState);
		String admobKeyword = getResources().getText(R.string.admob_info_keyword).toString();
		int admobPct = Integer.valueOf(getResources().getText(R.string.admob_info_percentage).toString());
		displayAdMob(admobKeyword, admobPct);
	}
}
