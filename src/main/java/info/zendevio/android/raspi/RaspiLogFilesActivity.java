/*
 * Runs system log commands with spinner options, like the ham radio DV screen but with the system
 * log options and file list. onSelectedCommandChanged shows the option panel only for a command
 * labelled tail. onClickExec then copies the spinner values into that command's arguments, and
 * preference changes reload the follow, lines or log-file spinner.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.options.OptionsRegistry;

public class RaspiLogFilesActivity extends ParamSpinnerActivity {

   @Override
   protected void onSelectedCommandChanged()
   {	  
	   // The label test ignores case, so 'Tail' or 'TAIL' also enables the option panel.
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
      // Without a selected Raspi the command is not run and a short toast is shown instead.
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
   public void onCreate(final Bundle savedInstanceState) {
      functionId = R.array.function_log_files;
      // functionId is set before this call so it is in place while the base setup runs.
      super.onCreate(savedInstanceState);
      displayAdMob(getResources().getText(R.string.admob_linux_keyword).toString(),
         Integer.valueOf(getResources().getText(R.string.admob_linux_percentage).toString()).intValue());

      // params come from getSystemLogOptions and must exist before buildLayout and the index lookups
      // below.
      params = OptionsRegistry.getInstance()
         .getSystemLogOptions(this, prefs);
 	   
	   buildLayout(true);
	   setupParamLayouts();

	   
	   // One group holding the follow, lines and log-file spinners, each given by its index in
	   // params.
	   final int[][] groups =
       {
         { params.indexOfLabel(R.string.option_spinner_tail_follow),
           params.indexOfLabel(R.string.option_spinner_tail_lines),
           params.indexOfLabel(R.string.option_spinner_system_log_files)
         },
       };
	   setGroups(groups);
	   

   }
 
	 @Override
	 public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
 	  String key) {
 	  super.onSharedPreferenceChanged(sharedPreferences, key);
 	  // Keys other than these three only reach the base handler.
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
      } else if (key.equals("pref_key_system_log_files")) {
          loadSpinnerValue(params.indexOfLabel(R.string.option_spinner_system_log_files),
        		  "pref_key_system_log_files",
            getResources()
                .getText(R.string.pref_default_system_log_files)
                .toString());
       }
   }
}
