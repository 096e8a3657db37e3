/*
 * Opens the Python function screen: sets functionId before super.onCreate, then shows an ad using
 * the Python keyword and percentage resources.
 */
package info.zendevio.android.raspi;

import android.os.Bundle;

public class RaspiPythonActivity extends RaspiSshCheckActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		functionId = R.array.function_python;
		super.onCreate(savedInstanceState);

		// add admob ad
		displayAdMob(getResources().getText(R.string.admob_python_keyword).toString(),
		Integer.valueOf(getResources().getText(R.string.admob_python_percentage).toString()));
	}
	
}
