/*
 * Base activity that its subclasses share for preference-driven theming, the options menu,
 * version-upgrade resets and maintenance actions. onCreate must run first: it sets the shared
 * static log tag, applies the XML defaults, stores prefs, registers this activity as the
 * preference listener and applies the theme, and onDestroy unregisters it. The options menu is
 * inflated once and kept in menu. Choosing the favorite item rebuilds its submenu from
 * FunctionMenuRegistry, with active functions in one group and inactive functions in another.
 * Preference changes come back through onSharedPreferenceChanged, which restarts the main activity
 * for theme changes and runs one-shot reset and cache-clear actions. initDefaultPreferences,
 * displayAdMob and onSetupActionBar are not called anywhere in this class.
 */
package info.zendevio.android.raspi.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import info.zendevio.android.raspi.AnalyticsApplication;
import info.zendevio.android.raspi.MainActivity;
import info.zendevio.android.raspi.R;
import info.zendevio.android.raspi.RaspiBillingActivity;
import info.zendevio.android.raspi.RaspiScpScriptUploadActivity;
import info.zendevio.android.raspi.billing.Purchase;
import info.zendevio.android.raspi.mainmenu.AppFunctionInfoActivity;
import info.zendevio.android.raspi.mainmenu.FunctionMenuRegistry;
import info.zendevio.android.raspi.options.PurchaseRights;
import info.zendevio.android.raspi.settings.RaspiSettingsActivity;
import info.zendevio.android.raspi.settings.RaspiSettingsBeforeHoneyCombActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SuperActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Starts true. initDefaultPreferences forces it to true after a resetting upgrade, and
     * onSharedPreferenceChanged copies the start-screen preference into it.
     */
    protected boolean showStartScreen = true;
    protected boolean versionChanged = false;
    protected int versionCode = 0;
    /**
     * -1 is the value used when no version code has been stored yet, so any real version code
     * counts as newer on the first run.
     */
    protected int storedVersionCode = -1;
    public static final String lineSeparator = System.getProperty("line.separator");
    // salt (placeholder values)
    protected static final byte[] salt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };  
    /**
     * Stays null until initDefaultPreferences needs to add the reset notice; it is created there
     * lazily and only ever appended to.
     */
    protected StringBuffer messages;
    /**
     * Set in onCreateOptionsMenu and null before the menu is first created. The favorite-item
     * handler passes it on to the submenu builders.
     */
    protected Menu menu;   
    /**
     * Assigned in onCreate. Every method that reads or writes preferences assumes onCreate has
     * already run.
     */
    protected SharedPreferences prefs;
    
    ImageView adView;
    
    /**
     * Static, so all instances share one tag, and the most recently created activity overwrites
     * it.
     */
    protected static String tag = null;
    
    /**
     * Deletes the contents of the cache directory and returns how many deletions succeeded. For
     * example, a cache holding one file and one directory with two files gives 3, plus 1 if
     * webview.db existed, for 4.
     */
    private int clearAppCache() {
        Log.d(tag, "MySuperActivity.clearAppCache:");
        // The directory where the application can place its own cache files (which it can delete when it runs low on storage).       
        File c = getBaseContext().getCacheDir();
        int deleted = 0;
        if ((c != null) && c.isDirectory()) {
            try {
                File[] appDirs = c.listFiles();
                List<String> cacheFiles = new ArrayList<String>(appDirs.length);

                if (appDirs.length > 0) {
                    for (int i = 0; i < appDirs.length; i++) {
                        File[] files = appDirs[i].listFiles();
                        // plain files in the cache directory have no entries to list and go themselves
                        if (files == null) {
                            if (appDirs[i].delete()) deleted += 1;
                            continue;
                        }
                        // Only the direct children of each subdirectory are deleted, and the
                        // subdirectory itself stays. A child that is itself a non-empty directory
                        // is not deleted and is not counted.
                        for (int j = 0; j < files.length; j++) {
                            cacheFiles.add(files[j].getCanonicalPath());
                            Log.d(tag, " - " + cacheFiles.get(cacheFiles.size() - 1));
                            
                            if (files[j].delete()) {
                                deleted += 1;
                            }
                        }
                    }
                }
                for (int j = 0; j < cacheFiles.size(); j++) {
                    Log.d(tag, " - " + cacheFiles.get(j));
                }

                // delete webview database too
                return getBaseContext().deleteDatabase("webview.db") ? deleted + 1 : deleted;
            }
            catch (Exception e) {
                // Any exception, including a null listing of the cache directory, ends the scan.
                // The method then returns the count gathered so far.
                Log.e("Cache", "failed cache clean");
            }
        }
        return deleted;
    }

    /**
     * Method to setup API level 11 features when needed
     */
     @TargetApi(Build.VERSION_CODES.HONEYCOMB)
     private void setupActionBar() {
         // Reached only through onSetupActionBar, which checks for Honeycomb. The null check
         // covers themes that have no action bar.
         if (getActionBar() != null) {
             getActionBar().setDisplayHomeAsUpEnabled(true);
         }
     }

    protected void startBillingActivity() {
        try { 
            // A failure to launch the billing screen is swallowed, so it does not propagate to the
            // donate click or menu handler.
            startActivity(new Intent(this, RaspiBillingActivity.class));            
        }
        catch (Exception e) {
            // ignored
        }
    }
    
    /** 
     * Set theme depending on preferences stored 
     */
    protected void applyThemeFromPrefs() {
        Log.d(tag, "MySuperActiviy.setThemeFromPrefs:");

        int theme;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The stored value is a style's resource entry name, compared against each style's
            // entry name in turn. An empty or unknown value falls through to AppTheme. Below
            // Honeycomb no theme is set here.
            String appTheme = prefs.getString("pref_key_app_Theme", "");
        
            if (appTheme.equals(getResources().getResourceEntryName(R.style.Theme_old))) {
                theme = R.style.Theme_old;
            }
            else if (appTheme.equals(getResources().getResourceEntryName(R.style.Black_old))) {
                theme = R.style.Black_old;
            }
            else if (appTheme.equals(getResources().getResourceEntryName(R.style.Light_old))) {
                theme = R.style.Light_old;
            }
            else if (appTheme.equals(getResources().getResourceEntryName(R.style.Wallpaper_old))) {
                theme = R.style.Wallpaper_old;
            }
            else if (appTheme.equals(getResources().getResourceEntryName(R.style.Holo))) {
                theme = R.style.Holo;
            }
            else if (appTheme.equals(getResources().getResourceEntryName(R.style.Holo_Light))) {
                theme = R.style.Holo_Light;
            }
            else if (appTheme.equals(getResources().getResourceEntryName(R.style.Holo_Wallpaper))) {
                theme = R.style.Holo_Wallpaper;
            }
            else if (appTheme.equals(getResources().getResourceEntryName(R.style.DeviceDefault))) {
                theme = R.style.DeviceDefault;
            }
            else if (appTheme.equals(getResources().getResourceEntryName(R.style.DeviceDefault_Light))) {
                theme = R.style.DeviceDefault_Light;
            }
            else if (appTheme.equals(getResources().getResourceEntryName(R.style.DeviceDefault_Wallpaper))) {
                theme = R.style.DeviceDefault_Wallpaper;
            }
            else {
                theme = R.style.AppTheme;
            }

            // onCreate calls this right after prefs is assigned. setTheme only affects views
            // inflated afterwards, so subclasses that set their content view after super.onCreate
            // get the chosen style.
            setTheme(theme);
        }
    }
    
    /**
     * Initialize and upgrade default preferences 
     */
    protected boolean initDefaultPreferences() {
        
        Log.d(tag, "MySuperActiviy.initDefaultPreferences:");
        
        // init menu registry
        Class[] activities = FunctionMenuRegistry.getInstance().getActivityClasses();
        PackageManager packageManager = getPackageManager();
        String[] entryNames = new String[activities.length];
       
        for (int i = 0; i < activities.length; i++) {
            try {
                ActivityInfo info = packageManager.getActivityInfo(new ComponentName(getApplicationContext(), activities[i]),  PackageManager.GET_ACTIVITIES);
                entryNames[i] = getResources().getText(info.labelRes).toString();
            }
            catch (PackageManager.NameNotFoundException e) {
                entryNames[i] = "Name not set";
            }
        }
        FunctionMenuRegistry.getInstance().setEntryNames(entryNames);
                            
        versionChanged = false;
        versionCode = 0;

        // check for new version
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionChanged = true;
        } 

        storedVersionCode = prefs.getInt("pref_key_app_version_code", -1);      

        // storedVersionCode falls back to -1, so the first run always counts as a version change.
        versionChanged = versionCode > storedVersionCode; // update
       
        // do this only for odd version codes
        boolean rebuilding =  (versionCode % 2) == 1;

        // Preferences are wiped only when the version code went up and the new code is odd. For
        // example, stored 4 and installed 5 gives 5 > 4 and 5 % 2 == 1, so a reset happens.
        // Installed 6 gives no reset, and only the stored code is updated.
        if (versionChanged && rebuilding) {

            showStartScreen = true; // show start page after update 
               
            // reset to defaults => clear all saved preferences
            prefs.edit().clear().commit();

            // readAgain true re-applies every XML default after the clear, unlike the call in
            // onCreate, which leaves already-applied defaults alone.
            PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
               
            Log.d(tag, "initDefaultPreferences, " + getResources().getText(R.string.reset_to_defaults_text).toString());
            if (messages == null) {
                messages = new StringBuffer();
            }
            // The two line separators set the reset notice apart from any text already in
            // messages.
            messages.append(lineSeparator).append(lineSeparator).append(
                    getResources().getText(R.string.reset_to_defaults_text));
        }
      
        // Written on every call, so a given upgrade triggers at most one reset.
        prefs.edit().putInt("pref_key_app_version_code", versionCode).commit();
        
        // True after a resetting upgrade; otherwise whatever the field currently holds.
        return showStartScreen;
    }

    public void onSetupActionBar() {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
             setupActionBar();
    }
        
    /**
     * Set main options function menus
     * @param menu
     */
    protected void setMainMenu(Menu menu) {
        Log.d(tag, "MySuperActiviy.setMainMenu:");
        FunctionMenuRegistry functions = FunctionMenuRegistry.getInstance();
        // Reloading from prefs first makes the active list match the current settings.
        functions.loadFromPreferences(prefs);
        Intent[] intent = new Intent[functions.getActiveCount()];
        for (int i = 0; i < functions.getActiveCount(); i++) {
            intent[i] = new Intent(this, functions.getActiveActivityClass(i));
        }
        Intent activityIntent = new Intent(getPackageName()
                + ".LOCAL_FUNCTION");
        activityIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // With flags 0 instead of FLAG_APPEND_TO_GROUP, addIntentOptions first removes existing
        // items in the favorite group, so repeated calls do not duplicate entries. The explicit
        // intents for active functions come first, and the LOCAL_FUNCTION alternative intent adds
        // any activities that resolve to it.
        menu.findItem(R.id.my_super_menu_favorite).getSubMenu()
                .addIntentOptions(R.id.my_super_menu_favorite,
                        0, 0, 
                        getComponentName(), intent, 
                        activityIntent, 
                        0, null);
    }
    
    /**
     * Shows the donate banner by chance.
     * @param version
     * @param chance percentage of showing the banner
     */
    protected void displayAdMob(String version, int chance) {
        
        Log.d(tag, "MySuperActiviy.displayAdMob:");
      
        // The current layout must contain ad_donate, so this belongs after setContentView.
        adView = (ImageView) findViewById(R.id.ad_donate);
       
        Random randomGenerator = new Random();
        
        // Besides the nag check, two independent draws out of 100 must both pass. For example,
        // chance 50 and a resource percentage of 20 show the banner about 10% of the time (0.5 ×
        // 0.2).
        if ((PurchaseRights.shouldShowDonateNag())
                && (randomGenerator.nextInt(100) < chance)
                && (randomGenerator.nextInt(100) < Integer.valueOf(
                        getResources().getText(
                                R.string.admob_raspi_own_banner_percentage)
                                .toString()).intValue())) {

            adView.setVisibility(View.VISIBLE);
        }
        else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Verifies the developer payload of a purchase; every payload is accepted.
     */
    protected boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();       
        Log.d(tag, "MySuperActiviy.verifyDeveloperPayload: payload="
                + payload);      
        return true;
    }

    /**
     * Set secondary options function menus
     * @param menu
     */
    protected void setSecondaryMenu(Menu menu) {
        
        Log.d(tag, "MySuperActiviy.setSecondairyMenu:");

        FunctionMenuRegistry functions = FunctionMenuRegistry.getInstance();
        functions.loadFromPreferences(prefs);
        Intent[] intent = new Intent[functions.getInactiveCount()];
        for (int i = 0; i < functions.getInactiveCount(); i++) {
            // Each inactive entry carries the LAUNCH_FUNCTION action along with its explicit
            // class.
            intent[i] = new Intent("LAUNCH_FUNCTION", null,
                    this, functions.getInactiveActivityClass(i));
        }
        Intent activityIntent = new Intent(getPackageName() + ".LOCAL_FUNCTION");
        activityIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // The inactive group is removed explicitly because the add below uses
        // FLAG_APPEND_TO_GROUP, which keeps existing items. Its order value of 200 sorts these
        // entries after the active ones, which use 0.
        menu.findItem(R.id.my_super_menu_favorite).getSubMenu()
                .removeGroup(R.id.menu_group_inactive_items);
        menu.findItem(R.id.my_super_menu_favorite).getSubMenu()
                .addIntentOptions(R.id.menu_group_inactive_items,
                        0, 200, 
                        getComponentName(), intent,
                        activityIntent, 
                        Menu.FLAG_APPEND_TO_GROUP, null);
    }

    /**
     * Logs the message and shows it in an alert dialog.
     *
     * @param message
     */
    protected void complain(String message) {
        Log.d(tag, "MySuperActivity, **** Raspi-R Complain: " + message);
        showAlertDialog(message);
    }

    protected void showAlertDialog(String message) {
        Log.d(tag, "MySuperActivity, Showing alert dialog: " + message);
        // The dialog is not cancelable, so only the OK button, which has no listener, dismisses
        // it.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setCancelable(false);
        bld.setPositiveButton(
                getResources().getText(android.R.string.ok),
                null);
        bld.create().show();
    }

    protected void showLongToast(String message) {
        Log.d(tag, "MySuperActivity.toastLong: " + message);
        // Uses the application context so the toast is not tied to this activity's window.
        Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_LONG).show();         
    }
    
    /** click handler of the donate view */   
    public void onClickDonate(View view) {
        // The view argument is unused; the donate menu item calls this with null.
        startBillingActivity();       
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        
        // For a class inside the package, getShortClassName starts with '.', so ".MainActivity"
        // becomes "MainActivity".
        SuperActivity.tag = getComponentName().getShortClassName().substring(1);
        Log.d(tag, "MySuperActiviy.onCreate, TAG set to: " + tag);
      
        // readAgain false applies the XML defaults only if they have not been applied before,
        // leaving saved user values alone.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registration routes changes to onSharedPreferenceChanged until onDestroy unregisters it.
        // applyThemeFromPrefs must come after prefs is assigned.
        prefs.registerOnSharedPreferenceChangeListener(this);    
        applyThemeFromPrefs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu_) {
        super.onCreateOptionsMenu(menu_);
        Log.d(tag, "MySuperActiviy.onCreateOptionsMenu:");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_my_super, menu_);  
        // Kept so the favorite handler can rebuild the submenus later.
        menu = menu_;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "MySuperActiviy.onDestroy");
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {            
        Log.d(tag, "MySuperActiviy.onOptionsItemSelected:");
        int itemId = item.getItemId();
            
        if (itemId == android.R.id.home) {
            // Navigates to the parent activity declared for this activity in the manifest.
            android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
            return true;
        }       

        if (itemId == R.id.my_super_menu_favorite){
            // Both submenus are rebuilt on each tap so they reflect the registry's current state.
            setMainMenu(menu);
            setSecondaryMenu(menu);
            return true;
        }

        if (itemId == R.id.my_super_menu_app_function_info){
            Intent intentInfo = new Intent(this, AppFunctionInfoActivity.class);
            // strip leading '.'
            String activityName = getComponentName().getShortClassName().substring(1);
            // Looks up a string resource named after the activity plus "_title", for example
            // "MainActivity_title". getIdentifier returns 0 when no such resource exists, and that
            // 0 is passed on unchanged.
            int r = getResources().getIdentifier(
                    activityName + "_title", "string",
                     getPackageName());
            intentInfo.putExtra("_title", r);
            // The info screen receives the simple class name as a key, not the text itself.
            intentInfo.putExtra("_info_text", getClass().getSimpleName());
            startActivity(intentInfo);
            return true;
        }
        if (itemId == R.id.my_super_menu_app_scripts_upload){
            startActivity(
                    new Intent(this, RaspiScpScriptUploadActivity.class)
                   );
            return true;
        }
        if (itemId == R.id.my_super_menu_donate){
            onClickDonate(null);
            return true;
        }
        if (itemId == R.id.my_super_menu_review) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getText(R.string.review_url).toString()));
            startActivity(viewIntent);
            return true;
        }

        // preferences options
        if (itemId == R.id.my_super_menu_item_preferences) {
            Intent intent;
            // The settings screen is chosen by API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                intent = new Intent(this, RaspiSettingsActivity.class);
            else
                intent = new Intent(this, RaspiSettingsBeforeHoneyCombActivity.class);

            startActivity(intent);
            return true;
        }
            
        return super.onOptionsItemSelected(item);            
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(tag, "MySuperActiviy.onPause");  
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "MySuperActiviy.onResume");
        // track screen view
        AnalyticsApplication.getInstance(this).trackScreenView(tag);
        // Reloading here means menus built later reflect preference changes made while this
        // activity was in the background.
        FunctionMenuRegistry.getInstance().loadFromPreferences(prefs);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(tag, "MySuperActivity.onSaveInstanceState");      
        super.onSaveInstanceState(outState);      
    }
    
    /**
     * Called whenever any preference has been changed and policy is that a re-read
     *  must be done and all components that cache any of the settings setup to reflect.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        Log.d(tag, "MySuperActiviy.onSharedPreferenceChanged: key=" + key);

        // The theme is applied only in onCreate, so a theme change starts MainActivity in a new
        // task to recreate it with the new style.
        if (key.equals("pref_key_app_Theme")) {
            Log.d(tag, " - handled");
            Intent i = new Intent(this, MainActivity.class);
            i.setAction(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (key.equals("pref_key_show_start_screen")) {
            Log.d(tag, " - handled");
            // The false default applies only when the key has been removed.
            showStartScreen = prefs.getBoolean("pref_key_show_start_screen", false);
        } else if (key.equals("pref_key_reset_prefs_once_to_xml_defaults")
                && prefs.getString("pref_key_reset_prefs_once_to_xml_defaults",
                                                getResources().getString(R.string.pref_default_clear)).
                                                equals(getResources().getString(R.string.pref_clear_once))) {
            // reset to defaults => clear all saved preferences
            prefs.edit().clear().commit();

            // This acts as a one-shot trigger: the branch runs only while the value equals
            // pref_clear_once. Writing the default back afterwards fires this listener again, but
            // the value no longer matches, so the reset does not repeat.
            PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
            showLongToast(getResources().getString(R.string.pref_reset_done));
            // set the trigger preference back to its default value
            prefs.edit().putString("pref_key_reset_prefs_once_to_xml_defaults", getResources().getString(R.string.pref_default_clear)).commit();
        } else if (key.equals("pref_key_app_clear_cache")
                && prefs.getString("pref_key_app_clear_cache",
                        getResources().getString(R.string.pref_default_clear)).equals(getResources().getString(R.string.pref_clear_once))) {
             // n counts deleted cache files plus webview.db. For example, n = 4 shows
             // clear_cache_done with "4", and n = 0 shows clear_cache_nothing_to_do. The trigger
             // is then reset the same one-shot way.
             int n = clearAppCache();
             showLongToast(n > 0 ? getResources().getString(R.string.clear_cache_done, String.valueOf(n)) :
                 getResources().getString(R.string.clear_cache_nothing_to_do));
             // set the trigger preference back to its default value
             prefs.edit().putString("pref_key_app_clear_cache", getResources().getString(R.string.pref_default_clear)).commit();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(tag, "MySuperActiviy.onStart");
    }
    
    @Override
    protected void onStop() {
        super.onStop();        
        Log.d(tag, "MySuperActiviy.onStop");
    }

 }
