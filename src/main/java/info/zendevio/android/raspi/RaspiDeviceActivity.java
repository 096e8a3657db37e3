/*
 * Shows the device command catalog: functionId is set to R.array.type_device before the inherited
 * onCreate runs, then an ad is shown with keyword and percentage from string resources.
 */
package info.zendevio.android.raspi;

import android.os.Bundle;

public class RaspiDeviceActivity extends RaspiSshCheckActivity {

   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      functionId = R.array.type_device;
      super.onCreate(savedInstanceState);
      displayAdMob(getResources().getText(R.string.admob_raspberry_keyword).toString(), 
    		  Integer.valueOf(getResources().getText(R.string.admob_raspberry_percentage).toString()).intValue());
   }
}
