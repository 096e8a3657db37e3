/*
 * Runs ham radio DV log commands with spinner options. onCreate sets functionId before the
 * inherited setup, loads the log options, builds the option layout and puts the follow, lines and
 * log-file spinners into one group. When onSelectedCommandChanged enables the options, onClickExec
 * copies the spinner values into the selected command's arguments before the base class runs it.
 * Preference changes reload the matching spinner.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.options.OptionsRegistry;

public class RaspiHamRadioDvActivity extends ParamSpinnerActivity {

   @Override
   protected void onSelectedCommandChanged()
   {	  
	   // Only the "tail" program takes the spinner options. For it the option panel is shown, and
	   // addonEnabled makes onClickExec pass the spinner values as arguments. Any other
	   // program hides the panel.
	   if (commandRepository.findCatalog(functionId)
		         .getSelectedGroup()
		         .getSelectedCommand()
		         .getLabel()
		         .equalsIgnoreCase("tail")) {
		   addonLayout.setVisibility(View.VISIBLE);
		   addonEnabled = true;
	   } else {
		   addonLayout.setVisibility(View.GONE);
		   addonEnabled = false;
	   }

   }

   @Override
   public void onClickExec(final View view) {
      // Without a selected Raspi nothing runs; only a short toast is shown.
      if (selectedRaspi != null) {
         if (addonEnabled) {
        	 commandRepository.findCatalog(functionId)
               .getSelectedGroup()
               .getSelectedCommand()
               .setArguments(params.getValues());
         }
         super.onClickExec(view);
      } else {
         Toast.makeText(this,
           this.getResources()
               .getText(R.string.raspi_no_raspi_text)
               .toString(),
           Toast.LENGTH_SHORT)
            .show();
      }
   }

   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      // Set before super.onCreate so it is in place while the base class's onCreate runs.
      functionId = R.array.function_ham_radio_dv;

      super.onCreate(savedInstanceState);
      // The percentage resource is parsed with Integer.valueOf, so a non-numeric string throws
      // NumberFormatException here.
      displayAdMob(getResources().getText(R.string.admob_dv_ysf_fcs_keyword).toString(),
         Integer.valueOf(getResources().getText(R.string.admob_dv_ysf_fcs_percentage).toString()).intValue());

      // params must be set before buildLayout, setupParamLayouts and the indexOfLabel lookups
      // below.
      params = OptionsRegistry.getInstance()
         .getHamRadioDvLogOptions(this, prefs);
 	   
	   buildLayout(true);
	   setupParamLayouts();

	   
	   final int[][] groups =
       {
         { params.indexOfLabel(R.string.option_spinner_tail_follow),
           params.indexOfLabel(R.string.option_spinner_tail_lines),
           params.indexOfLabel(R.string.option_spinner_ham_radio_dv_log_files)
         },
       };
	   setGroups(groups);
	   

   }
 
	 @Override
	 public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
 	  String key) {
 	  super.onSharedPreferenceChanged(sharedPreferences, key);
 	  // Each known key reloads its spinner from the preference, falling back to the resource
 	  // default; other keys only reach the base handler.
 	  if (key.equals("pref_key_tail_follow")) {
         loadSpinnerValue(params.indexOfLabel(R.string.option_spinner_tail_follow),
        		 "pref_key_tail_follow",
           getResources()
               .getText(R.string.pref_default_tail_follow)
               .toString());
      } else if (key.equals("pref_key_tail_lines")) {
         loadSpinnerValue(params.indexOfLabel(R.string.option_spinner_tail_lines),
       		 "pref_key_tail_lines",
          getResources()
              .getText(R.string.pref_default_tail_lines)
              .toString());
      } else if (key.equals("pref_key_ham_radio_dv_log_files")) {
          loadSpinnerValue(params.indexOfLabel(R.string.option_spinner_ham_radio_dv_log_files),
        		  "pref_key_ham_radio_dv_log_files",
            getResources()
                .getText(R.string.pref_default_ham_radio_dv_log_files)
                .toString());
       }
   }
}
