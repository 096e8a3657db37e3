/*
 * Screen for the whatis-and-man function. It builds one column per Linux command option and shows
 * them all ungrouped. On execute, it passes the option values as arguments to the selected command
 * before the inherited run.
 */
package info.zendevio.android.raspi;

import android.os.Bundle;
import android.view.View;

import info.zendevio.android.raspi.options.OptionsRegistry;

public class RaspiWhatIsAndManActivity extends ParamSpinnerActivity
{

  @Override
  public void onClickExec(View v)
  {
    // The arguments go to the selected command of the selected group in this function's catalog,
    // before the superclass runs it.
    commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand()
        .setArguments(params.getValues());
    scrollToTopOnFinish();
    super.onClickExec(v);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    functionId = R.array.type_whatis_and_man;
    super.onCreate(savedInstanceState);
    // The percentage resource must hold a plain integer, or Integer.valueOf throws
    // NumberFormatException.
    displayAdMob(
        getResources().getText(R.string.admob_whatis_and_man_keyword)
            .toString(),
        Integer.valueOf(
            getResources().getText(R.string.admob_whatis_and_man_percentage)
                .toString()));

    // params must be assigned before buildLayout and setupParamLayouts, which size and fill the
    // spinner columns from it.
    params = OptionsRegistry.getInstance().getLinuxCommandOptions(this);

    // complete layout including spinners
    buildLayout(true);

    setupParamLayouts();
    // With null groups every column is shown and both navigation buttons are hidden.
    setGroups(null);

  }

}
