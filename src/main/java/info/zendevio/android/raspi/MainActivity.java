/*
 * Launcher screen: when initDefaultPreferences() returns false, it starts the registered function
 * activity whose canonical class name equals the stored start-function preference. It then lays
 * out its own screen in every case, showing the app version and any pending messages.
 */
package info.zendevio.android.raspi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import info.zendevio.android.raspi.base.AppUtils;
import info.zendevio.android.raspi.base.SuperActivity;
import info.zendevio.android.raspi.mainmenu.FunctionMenuRegistry;

/**
 * The app's start: shows the start screen, or opens the chosen start function.
 */
public class MainActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showStartScreen = prefs.getBoolean("pref_key_show_start_screen", true);
        if (!initDefaultPreferences()) {
            String startFunction = prefs.getString("pref_key_start_function", "");
            for (Class<?> activity : FunctionMenuRegistry.getInstance().getActivityClasses()) {
                // An empty or unknown stored name matches no registered class, so nothing is
                // started and only this screen shows.
                if (activity.getCanonicalName().equals(startFunction)) {
                    startActivity(new Intent(this, activity));
                    break;
                }
            }
        }

        // The layout is set even after a start function was launched, because this activity is not
        // finished and stays beneath it on the back stack.
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.main_version)).setText(AppUtils.getVersionString(this));
        if (messages != null) {
            ((TextView) findViewById(R.id.main_messages)).setText(messages.toString());
        }
    }
}
