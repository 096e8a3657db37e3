package info.zendevio.android.raspi;

import android.content.SharedPreferences;

public class PifaceSettingsActivity extends ParamSpinnerActivity
{
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key)
  {
    super.onSharedPreferenceChanged(sharedPreferences, key);

    // Only the relay id key is mirrored, on the screens with a Relay Plus board option. A stored
    // id that the option refuses is written back as the default.
    if (key.equals("pref_key_piface_relay_plus_id") && params != null
        && params.indexOfLabel(R.string.option_spinner_piface_relay_plus_id) >= 0)
    {
      loadSpinnerValue(params
          .indexOfLabel(R.string.option_spinner_piface_relay_plus_id),
          "pref_key_piface_relay_plus_id",
          getResources().getText(R.string.pref_default_piface_relay_plus_id).toString());
    }
  }
}
