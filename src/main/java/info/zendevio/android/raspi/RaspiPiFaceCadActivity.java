/*
 * Shows the PiFace CAD command catalog on top of PifaceSettingsActivity and adds a menu entry that
 * opens RaspiPythonStopActivity. onCreate sets functionId before the inherited setup and shows an
 * ad; executing is left to the base class.
 */
package info.zendevio.android.raspi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class RaspiPiFaceCadActivity extends PifaceSettingsActivity {

   @Override
   protected void onSelectedCommandChanged()
   {
		commandRepository.findCatalog(functionId)
			         .getSelectedGroup()
			         .getName()
			         .equalsIgnoreCase("");
   }
   
   @Override
   public void onClickExec(final View view) {
	   super.onClickExec(view);	  
   }

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      // Set before super.onCreate so it is in place while the base class's onCreate runs.
      functionId = R.array.function_pi_face_cad;
      super.onCreate(savedInstanceState);
      displayAdMob(getResources().getText(R.string.admob_piface_keyword).toString(), 
    		  Integer.valueOf(getResources().getText(R.string.admob_piface_percentage).toString()).intValue());
   }
   
   @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The base menu is built first, so the Python stop entry is added to its items.
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.raspi_python_stop, menu);
	    return true;
	}
   
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Only the Python stop entry is handled here; every other item goes to the base class.
		if (id == R.id.menu_python_stop) {
			startActivity(new Intent(this, RaspiPythonStopActivity.class));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
   
	@Override
	 public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
 	  String key) {
 	  super.onSharedPreferenceChanged(sharedPreferences, key);
 	  key.equals("pref_key_piface_fun_num_of_leds");
   }
}
