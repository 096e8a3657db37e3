/*
 * Wi-Fi check screen that sets its function id before the inherited setup and then shows an ad
 * using the Raspberry keyword and percentage resources.
 */
package info.zendevio.android.raspi;

import android.os.Bundle;

public class RaspiWiFiCheckActivity extends RaspiSshCheckActivity
{

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    functionId = R.array.function_wifi;
    super.onCreate(savedInstanceState);
    displayAdMob(
        getResources().getText(R.string.admob_raspberry_keyword).toString(),
        Integer.valueOf(getResources().getText(R.string.admob_raspberry_percentage).toString()));
  }

}
