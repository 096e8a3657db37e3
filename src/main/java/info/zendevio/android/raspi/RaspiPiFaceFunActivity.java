/*
 * Runs PiFace fun commands with spinner options on top of PifaceSettingsActivity. onCreate sets
 * functionId, loads the fun settings and lays the spinners out in three groups of two.
 * onSelectedCommandChanged enables the options for every group except stop, patch_piface and
 * running. While the options are enabled, onClickExec builds a fixed seven-position argument list
 * from the spinners before the base class executes. The menu adds a settings entry and a Python
 * stop entry, and preference changes reload the matching spinner.
 */
package info.zendevio.android.raspi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.options.OptionsRegistry;
import info.zendevio.android.raspi.settings.RaspiSettingsActivity;

public class RaspiPiFaceFunActivity extends PifaceSettingsActivity {

   @Override
   protected void onSelectedCommandChanged()
   {
		// Tests the selected group's name, not the command label, ignoring case, so a group named
		// 'Running' also hides the options.
		if (commandRepository.findCatalog(functionId)
			         .getSelectedGroup()
			         .getName()
			         .equalsIgnoreCase("stop")
			         || commandRepository.findCatalog(functionId)
			         .getSelectedGroup()
			         .getName()
			         .equalsIgnoreCase("patch_piface")
			         || commandRepository.findCatalog(functionId)
			         .getSelectedGroup()
			         .getName()
			         .equalsIgnoreCase("running")) {
			   addonLayout.setVisibility(View.GONE);
			   addonEnabled = false;
		   } else {
			   addonLayout.setVisibility(View.VISIBLE);
			   addonEnabled = true;
		   }
   }
   
   @Override
   public void onClickExec(final View view) {   
		      // Unlike the log screens, no selected-Raspi check happens here; with options
		      // disabled the command runs with the arguments it already holds.
		      if (addonEnabled) {
		    	  
		    	  // Positional arguments: board id, a fixed "0", LED count, action time, interval
		    	  // time, loops, job mode. This array order is exactly the argument order handed
		    	  // to setArguments, so moving an entry changes what that position means to the
		    	  // program.
		    	  String[] args = {
		    			  params.getValue(params.indexOfLabel(R.string.option_spinner_piface_digital_id)),
		    			  "0",
		    			  params.getValue(params.indexOfLabel(R.string.option_spinner_piface_fun_num_off_leds)),
		    			  params.getValue(params.indexOfLabel(R.string.option_spinner_piface_fun_action_time)),
		    			  params.getValue(params.indexOfLabel(R.string.option_spinner_piface_fun_interval_time)),
		    			  params.getValue(params.indexOfLabel(R.string.option_spinner_piface_fun_loops)),
		    			  params.getValue(params.indexOfLabel(R.string.option_spinner_job_mode))
		    	  };
		    	  // The array replaces the selected command's arguments each time Exec is pressed
		    	  // while options are enabled.
		    	  commandRepository.findCatalog(functionId)
			         .getSelectedGroup()
			         .getSelectedCommand()
			         .setArguments(args);
		      }
		      super.onClickExec(view);
		   }

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      // Set before super.onCreate so it is in place while the base class's onCreate runs.
      functionId = R.array.function_pi_face_fun;
      super.onCreate(savedInstanceState);
      displayAdMob(getResources().getText(R.string.admob_piface_keyword).toString(), 
    		  Integer.valueOf(getResources().getText(R.string.admob_piface_percentage).toString()).intValue());

      // Options come from getPiFaceFunSettings, which takes no preferences object. They must exist
      // before buildLayout and the index lookups below.
      params = OptionsRegistry.getInstance()
         .getPiFaceFunSettings(this);
 	   
	   buildLayout(true);
		setupParamLayouts();

	   // The group layout is independent of the argument order. Job mode sits first in the layout
	   // but last in args, so regrouping spinners does not change what the program receives.
	   final int[][] groups =
	      {
		         { params.indexOfLabel(R.string.option_spinner_job_mode),
		           params.indexOfLabel(R.string.option_spinner_piface_digital_id)
		         },
		         { params.indexOfLabel(R.string.option_spinner_piface_fun_num_off_leds),
			           params.indexOfLabel(R.string.option_spinner_piface_fun_loops)
			         },
			     { params.indexOfLabel(R.string.option_spinner_piface_fun_action_time),   
			           params.indexOfLabel(R.string.option_spinner_piface_fun_interval_time)
		         }
	       };
		   setGroups(groups);
 
   }
   
   @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The base menu is built first, then the Python stop menu adds its entries.
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.raspi_python_stop, menu);
	    return true;
	}
   
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The settings entry opens the settings and shows a long toast naming the
		// preference screen.
		if(id == R.id.menu_piface_fun_settings)
		   {
		      startActivity(new Intent(this, RaspiSettingsActivity.class));
		      // Passing the CharSequence from getText uses that makeText overload, so the resource
		      // text is shown as is.
		      Toast.makeText(this, this.getResources().getText(R.string.pref_screen_function_piface_digital_relay_plus),
		           Toast.LENGTH_LONG).show();
		      return true;
		   } else if (id == R.id.menu_python_stop) {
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
 	  // Each preference key reloads the spinner with the matching label, falling back to the
 	  // resource default; the key pref_key_piface_fun_num_of_leds maps to the
 	  // option_spinner_piface_fun_num_off_leds label. Other keys only reach the base handler.
 	  if (key.equals("pref_key_piface_fun_job_mode")) {
          loadSpinnerValue(params.indexOfLabel(R.string.option_spinner_job_mode),
        		  "pref_key_piface_fun_job_mode",
            getResources()
                .getText(R.string.pref_default_piface_fun_job_mode)
                .toString());
       } else if (key.equals("pref_key_piface_fun_num_of_leds")) {
          loadSpinnerValue(params.indexOfLabel(R.string.option_spinner_piface_fun_num_off_leds),
        		  "pref_key_piface_fun_num_of_leds",
            getResources()
                .getText(R.string.pref_default_piface_fun_num_off_leds)
                .toString());
       } else if (key.equals("pref_key_piface_fun_loops")) {
           loadSpinnerValue(params.indexOfLabel(R.string.option_spinner_piface_fun_loops),
         		  "pref_key_piface_fun_loops",
             getResources()
                 .getText(R.string.pref_default_piface_fun_loops)
                 .toString());
        } else if (key.equals("pref_key_piface_fun_action_time")) {
            loadSpinnerValue(params.indexOfLabel(R.string.option_spinner_piface_fun_action_time),
          		  "pref_key_piface_fun_action_time",
              getResources()
                  .getText(R.string.pref_default_piface_fun_action_time)
                  .toString());
         } else if (key.equals("pref_key_piface_fun_interval_time")) {
             loadSpinnerValue(params.indexOfLabel(R.string.option_spinner_piface_fun_interval_time),
           		  "pref_key_piface_fun_interval_time",
               getResources()
                   .getText(R.string.pref_default_piface_fun_interval_time)
                   .toString());
          }
   }
}
