package info.zendevio.android.raspi;

import android.os.Bundle;

public class RaspiPythonStopActivity extends RaspiSshCheckActivity {	
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// functionId is assigned before super.onCreate(), the same order the PiFace screens
		// require.
		functionId = R.array.function_python_stop;
		super.onCreate(savedInstanceState);
		
		// add admob ad
		displayAdMob(getResources().getText(R.string.admob_python_keyword).toString(),
		Integer.valueOf(getResources().getText(R.string.admob_python_percentage).toString()));
    }
   
}
