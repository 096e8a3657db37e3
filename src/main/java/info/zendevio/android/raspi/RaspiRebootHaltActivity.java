package info.zendevio.android.raspi;

import android.os.Bundle;

public class RaspiRebootHaltActivity extends RaspiSshCheckActivity {
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// functionId is set first, before super.onCreate(), as the PiFace screens require.
		functionId = R.array.function_reboot;
		super.onCreate(savedInstanceState);
		
		// add admob ad
		displayAdMob(getResources().getText(R.string.admob_linux_keyword).toString(),
		Integer.valueOf(getResources().getText(R.string.admob_linux_percentage).toString()));
    }
    
}
