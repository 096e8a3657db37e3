/*
 * Shows the app info screen and fills the version line by inserting the version string from
 * AppUtils into the app_version format resource.
 */
package info.zendevio.android.raspi.mainmenu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import info.zendevio.android.raspi.R;
import info.zendevio.android.raspi.base.AppUtils;
import info.zendevio.android.raspi.base.SuperActivity;

/**
 * Activity class of info screen.
 * GUI elements are defined in activity_info.xml
 */
public class AppInfoActivity extends SuperActivity {

    SharedPreferences prefs;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        TextView appVersionTextView = (TextView) findViewById(R.id.info_app_version);
        // app_version is used as a String.format pattern with a single argument, so the resource
        // must not ask for more than one value or formatting throws.
        appVersionTextView.setText(String.format(getString(R.string.app_version), AppUtils.getVersionString(getApplicationContext())));

    } // end onCreate()


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.setGroupVisible(R.id.my_super_menu_group_licenced, false); // not paid here
        return true;
    }

    /**
     * Android calls this before each display of the menu, so hiding the licensed group here as
     * well keeps it hidden every time the menu opens, not only on creation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.my_super_menu_group_licenced, false); // not paid here

        return true;
    }


} // end class AppInfoActivity
