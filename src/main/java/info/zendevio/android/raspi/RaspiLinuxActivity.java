/*
 * Shows the Linux command catalog: functionId is set to R.array.function_linux before the
 * inherited onCreate runs, then an ad is shown with the Linux keyword and percentage resources.
 */
package info.zendevio.android.raspi;

import android.os.Bundle;

public class RaspiLinuxActivity extends RaspiSshCheckActivity {

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      functionId = R.array.function_linux;
      super.onCreate(savedInstanceState);
      displayAdMob(getResources().getText(R.string.admob_linux_keyword).toString(), 
    		  Integer.valueOf(getResources().getText(R.string.admob_linux_percentage).toString()).intValue());
   }
}
