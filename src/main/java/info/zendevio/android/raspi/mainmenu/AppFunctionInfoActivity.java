/*
 * Shows a help screen for one app function. The title comes from a string resource id passed in
 * the intent. The body text is read from an assets file whose name is built from another intent
 * extra. An ad is requested with a keyword and a percentage taken from string resources, and the
 * options menu drops the licensed group and the entry that leads to this same screen.
 */
package info.zendevio.android.raspi.mainmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ScrollView;
import android.widget.TextView;

import info.zendevio.android.raspi.R;
import info.zendevio.android.raspi.base.AppUtils;
import info.zendevio.android.raspi.base.SuperActivity;

/**
 * Activity class of function info screen.
 * GUI elements are defined in activity_app_function_info.xml
 */
public class AppFunctionInfoActivity extends SuperActivity {

    /**
     * Holds the view that receives the text read from the assets file in onCreate.
     */
    TextView infoTextView;
    ScrollView myScrollLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(tag, "onCreate");

        setContentView(R.layout.activity_app_function_info);

        myScrollLayout = (ScrollView) findViewById(R.id.info_scroll_layout);
        TextView titleView = (TextView) findViewById(R.id.app_function_info_title);
        infoTextView = (TextView) findViewById(R.id.app_function_info_description);

        // The percentage resource is parsed with Integer.valueOf, so it must hold a plain integer
        // or onCreate throws NumberFormatException.
        displayAdMob(getResources().getText(R.string.admob_info_keyword).toString(),
                Integer.valueOf(getResources().getText(R.string.admob_info_percentage).toString()));

        try {
            // The "_title" extra is used as a string resource id; if the extras or the id cannot
            // be resolved, the exception is caught and the title keeps the text from the layout.
            int titleID = this.getIntent().getExtras().getInt("_title");
            titleView.setText(getResources().getText(titleID).toString());
        } catch (Exception e) {
        }

        // read file from assets and show info text
        String fileName = this.getResources().getText(R.string.info_assets_path) + this.getIntent().getExtras().getString("_info_text") + "_info_text";
        // The asset name is the info_assets_path prefix, then the "_info_text" extra, then the
        // literal suffix "_info_text"; an extra of "device" gives prefix + "device_info_text".
        String message = AppUtils.readAsset(this, fileName);
        infoTextView.setText(message);

    } // end onCreate()

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The group and item changed below are looked up in the menu after super has had its turn
        // to fill it.
        super.onCreateOptionsMenu(menu);
        menu.setGroupVisible(R.id.my_super_menu_group_licenced, false); // no paid things here
        menu.findItem(R.id.my_super_menu_app_function_info).setVisible(false);    // no need for self
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "onDestroy");
    }

} // end class AppFunctionInfoActivity
