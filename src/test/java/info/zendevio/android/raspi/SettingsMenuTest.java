/*
 * Tests the start function, the favourites submenu, the info screens and the settings screen by
 * driving real activities under Robolectric, with the app's default shared preferences as shared
 * state. Preference values are written with commit before an activity is built, so the activity
 * reads them on creation. setting() opens a new settings screen on each call, and setting a value
 * on its ListPreference persists it, which runs the app's change handling (toasts, resets,
 * restarts) that the tests then observe. The IntentOptions shadow applies only to the favourites
 * test, through @Config.
 */
package info.zendevio.android.raspi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.Spinner;
import android.widget.TextView;

import info.zendevio.android.raspi.base.AppUtils;
import info.zendevio.android.raspi.mainmenu.AppFunctionInfoActivity;
import info.zendevio.android.raspi.mainmenu.AppInfoActivity;
import info.zendevio.android.raspi.mainmenu.FunctionMenuRegistry;
import info.zendevio.android.raspi.settings.RaspiSettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Start function, favourites menu, info screens and settings, driven as a user drives them. */
@RunWith(PiTestRunner.class)
public class SettingsMenuTest {
    /**
     * The same default SharedPreferences file that the activities read and write.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        PiTestSupport.resetSingletons();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the version is already known, so the start does not reset the settings
        prefs.edit().putInt("pref_key_app_version_code", 1).commit();
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private PreferenceFragment openSettings() {
        Activity settings = Robolectric.buildActivity(RaspiSettingsActivity.class).setup().get();
        // The settings activity places its PreferenceFragment at the content id, so it is fetched
        // from there.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The settings screen's preference of the key, as the user taps it. */
    private ListPreference setting(String key) {
        // The cast assumes that the key belongs to a ListPreference; any other type makes the test
        // fail with ClassCastException.
        return (ListPreference) openSettings().findPreference(key);
    }

    @Test
    public void startFunctionOpensInsteadOfStartScreen() {
        // The start screen is switched off and a start function is named, so MainActivity forwards
        // at once to the named screen.
        prefs.edit().putBoolean("pref_key_show_start_screen", false)
                .putString("pref_key_start_function", RaspiLinuxActivity.class.getCanonicalName()).commit();
        MainActivity main = startMain();
        assertEquals(RaspiLinuxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Robolectric answers null here; a device resolves each given intent first (the menu's addIntentOptions). */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class IntentOptions extends ShadowApplicationPackageManager {
        @Implementation
        protected List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics, Intent intent, int flags) {
            // Entries follow the framework's ordering: one per specific intent, tagged with its
            // index so the menu can tie it to that intent, then the general matches.
            List<ResolveInfo> found = new ArrayList<>();
            for (int i = 0; i < specifics.length; i++) {
                ResolveInfo ri = resolveActivity(specifics[i], flags);
                // specificIndex tells addIntentOptions which specific intent this entry answers.
                ri.specificIndex = i;
                found.add(ri);
            }
            // General matches follow all specific ones.
            found.addAll(queryIntentActivities(intent, flags));
            return found;
        }
    }

    @Test
    @Config(shadows = IntentOptions.class)
    public void favouritesSubmenuListsCheckedFunctionsFirst() {
        // Favourite flags are keyed by the activity's simple name; two functions are checked here.
        prefs.edit().putBoolean("RaspiAptGetActivity", true).putBoolean("RaspiDeviceActivity", true).commit();
        MainActivity main = startMain();
        Menu menu = shadowOf(main).getOptionsMenu();
        // Selecting the favourites item is what fills its submenu, so the submenu is read only
        // afterwards.
        main.onOptionsItemSelected(menu.findItem(R.id.my_super_menu_favorite));
        SubMenu sub = menu.findItem(R.id.my_super_menu_favorite).getSubMenu();

        int all = FunctionMenuRegistry.getInstance().getActivityClasses().length;
        // Every registered function appears once, checked or not.
        assertEquals(all, sub.size());
        // The checked functions come first (Device, then AptGet), followed by the unchecked ones,
        // starting with RaspberryPisActivity.
        assertEquals(RaspiDeviceActivity.class.getName(), sub.getItem(0).getIntent().getComponent().getClassName());
        assertEquals(RaspiAptGetActivity.class.getName(), sub.getItem(1).getIntent().getComponent().getClassName());
        assertEquals(RaspberryPisActivity.class.getName(), sub.getItem(2).getIntent().getComponent().getClassName());
        assertEquals("Device", sub.getItem(0).getTitle().toString());

        // Running the first item's action starts the activity named in its intent.
        sub.performIdentifierAction(sub.getItem(0).getItemId(), 0);
        assertEquals(RaspiDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoMenuShowsTheScreensInfoText() throws Exception {
        Activity device = Robolectric.buildActivity(RaspiDeviceActivity.class).setup().visible().get();
        shadowOf(device).clickMenuItem(R.id.my_super_menu_app_function_info);
        Intent info = shadowOf(device).getNextStartedActivity();
        // The intent started by the info menu item is handed to the info screen, as the system
        // would do.
        AppFunctionInfoActivity a = Robolectric.buildActivity(AppFunctionInfoActivity.class, info).setup().get();

        assertEquals("Device", ((TextView) a.findViewById(R.id.app_function_info_title)).getText().toString());
        String text = ((TextView) a.findViewById(R.id.app_function_info_description)).getText().toString();
        assertTrue(text, text.startsWith("Device\n"));
        // No toast means the info text loaded without an error message.
        assertNull(ShadowToast.getTextOfLatestToast());
        // every function screen has its info text
        for (Class<?> c : FunctionMenuRegistry.getInstance().getActivityClasses()) {
            // The asset path is info_assets_path, then the simple class name, then "_info_text".
            // open throws if any function lacks its file, failing the test.
            a.getAssets().open(a.getString(R.string.info_assets_path) + c.getSimpleName() + "_info_text").close();
        }

        AppInfoActivity appInfo = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertTrue(((TextView) appInfo.findViewById(R.id.info_app_version)).getText().toString()
                .contains(AppUtils.getVersionString(appInfo)));
    }

    @Test
    public void settingsShowChosenValuesInSummaries() {
        // Names the start functions, and the start-function summary below depends on those names.
        startMain(); // names the start functions
        prefs.edit().putString("pref_key_start_function", RaspiLinuxActivity.class.getCanonicalName()).commit();
        PreferenceFragment settings = openSettings();
        // The stored canonical class name is shown by its label, "Linux commands".
        assertEquals("Start function: Linux commands", settings.findPreference("pref_key_start_function").getSummary().toString());
        ListPreference timeout = (ListPreference) settings.findPreference("pref_key_ssh_connect_timeout");
        assertEquals("Connect timeout: 10 seconds", timeout.getSummary().toString());
        assertEquals("Theme: Default", settings.findPreference("pref_key_app_Theme").getSummary().toString());

        // every list default is one of its values, so no summary stays unset
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Top-level entries are cast to PreferenceGroup, so a top-level preference that is not a
        // category fails with ClassCastException.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            PreferenceGroup group = (PreferenceGroup) screen.getPreference(i);
            for (int j = 0; j < group.getPreferenceCount(); j++) {
                CharSequence summary = group.getPreference(j).getSummary();
                // The preference key is the failure message, which names the setting with no valid
                // default.
                assertFalse(group.getPreference(j).getKey(), summary != null && summary.toString().endsWith("not set"));
            }
        }

        // Values are milliseconds: "30000" is shown as 30 seconds, just as the default "10000" is
        // shown as 10.
        timeout.setValue("30000");
        assertEquals("Connect timeout: 30 seconds", timeout.getSummary().toString());
    }

    @Test
    public void themeChangeRestartsMainActivityInIt() {
        MainActivity main = startMain();
        // Persisting the new theme fires the app's change handling, which restarts MainActivity.
        setting("pref_key_app_Theme").setValue("Holo.Light");

        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart is an ACTION_MAIN intent to MainActivity; building an activity from it shows
        // that the chosen theme applies.
        assertEquals(Intent.ACTION_MAIN, restart.getAction());
        assertEquals(R.style.Holo_Light, Robolectric.buildActivity(MainActivity.class, restart).setup().get().getThemeResId());
    }

    @Test
    public void resetOnceRestoresDefaults() {
        MainActivity main = startMain();
        // Changes a list value and a favourite flag, so the reset has something to restore.
        prefs.edit().putString("pref_key_ssh_connect_timeout", "30000").putBoolean("RaspiLinuxActivity", true).commit();
        // Choosing pref_clear_once asks for one reset.
        setting("pref_key_reset_prefs_once_to_xml_defaults").setValue(main.getString(R.string.pref_clear_once));

        assertEquals("10000", prefs.getString("pref_key_ssh_connect_timeout", null));
        // Reading with a default of true and getting false means the reset wrote the flag back to
        // false.
        assertFalse(prefs.getBoolean("RaspiLinuxActivity", true));
        // The reset setting returns to its default value, so the next visit does not reset again.
        assertEquals(main.getString(R.string.pref_default_clear), prefs.getString("pref_key_reset_prefs_once_to_xml_defaults", null));
        assertEquals(main.getString(R.string.pref_reset_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheSaysHowManyFilesWent() throws Exception {
        MainActivity main = startMain();
        File dir = new File(main.getCacheDir(), "http");
        dir.mkdirs();
        // Two files in the cache's http folder give the count shown in the toast.
        assertTrue(new File(dir, "a").createNewFile() && new File(dir, "b").createNewFile());
        ListPreference clear = setting("pref_key_app_clear_cache");

        clear.setValue(main.getString(R.string.pref_clear_once));
        assertEquals("Cache cleared: 2 files deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dir.list().length);
        // Like the reset setting, the clear setting snaps back to its default after running once.
        assertEquals(main.getString(R.string.pref_default_clear), prefs.getString("pref_key_app_clear_cache", null));

        // Because the stored value went back to the default, choosing pref_clear_once again is a
        // real change that runs the clear a second time, this time on an empty folder.
        setting("pref_key_app_clear_cache").setValue(main.getString(R.string.pref_clear_once));
        assertEquals(main.getString(R.string.clear_cache_nothing_to_do), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedOptionKeyMovesOpenScreensSpinner() {
        RaspiLogFilesActivity logs = Robolectric.buildActivity(RaspiLogFilesActivity.class).setup().get();
        // Finds the index of the tail-lines parameter among the log screen's parameters.
        int id = logs.params.indexOfLabel(R.string.option_spinner_tail_lines);
        ListPreference lines = setting("pref_key_tail_lines");
        // Entry index 3 is picked so that the expected spinner position is 3.
        String value = lines.getEntryValues()[3].toString();
        lines.setValue(value);

        // Each parameter layout holds its spinner as the third child. The already open screen
        // follows the changed setting without being recreated.
        assertEquals(3, ((Spinner) logs.paramLayouts[id].getChildAt(2)).getSelectedItemPosition());
        assertEquals(value, logs.params.getValue(id));
    }
}
