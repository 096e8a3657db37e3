/*
 * Keeps the fixed list of function activities for the main menu and splits it into active and
 * inactive sets from shared preferences. loadFromPreferences must run before the active or
 * inactive lookups; it fills two index arrays that point back into the class list, and the getters
 * turn a menu position into a class. Canonical class names are built once when the single instance
 * is created. Display names are supplied from outside through setEntryNames, and the settings
 * screens pair the two name arrays by position. All state is static, so every caller sees the same
 * split.
 */
package info.zendevio.android.raspi.mainmenu;

import android.content.SharedPreferences;
import android.util.Log;

import info.zendevio.android.raspi.RaspberryPisActivity;
import info.zendevio.android.raspi.RaspiApacheActivity;
import info.zendevio.android.raspi.RaspiAptGetActivity;
import info.zendevio.android.raspi.RaspiBashShellScriptsActivity;
import info.zendevio.android.raspi.RaspiBillingActivity;
import info.zendevio.android.raspi.RaspiCameraApacheActivity;
import info.zendevio.android.raspi.RaspiCameraStillActivity;
import info.zendevio.android.raspi.RaspiCameraTimeLapseActivity;
import info.zendevio.android.raspi.RaspiCameraVidActivity;
import info.zendevio.android.raspi.RaspiCodeBugActivity;
import info.zendevio.android.raspi.RaspiDeviceActivity;
import info.zendevio.android.raspi.RaspiHamRadioDvActivity;
import info.zendevio.android.raspi.RaspiLinuxActivity;
import info.zendevio.android.raspi.RaspiLogFilesActivity;
import info.zendevio.android.raspi.RaspiPiFaceCadActivity;
import info.zendevio.android.raspi.RaspiPiFaceFunActivity;
import info.zendevio.android.raspi.RaspiPiFaceRelayPlusActivity;
import info.zendevio.android.raspi.RaspiPiFaceRemoteControlActivity;
import info.zendevio.android.raspi.RaspiPythonActivity;
import info.zendevio.android.raspi.RaspiPythonStopActivity;
import info.zendevio.android.raspi.RaspiRebootHaltActivity;
import info.zendevio.android.raspi.RaspiRpiUpdateActivity;
import info.zendevio.android.raspi.RaspiScpScriptUploadActivity;
import info.zendevio.android.raspi.RaspiSenseHatActivity;
import info.zendevio.android.raspi.RaspiSshShellActivity;
import info.zendevio.android.raspi.RaspiWhatIsAndManActivity;
import info.zendevio.android.raspi.RaspiWiFiCheckActivity;

/**
 * Singleton acting as main menu "data" source: the app's function activities
 * and which of them are active.
 */
public class FunctionMenuRegistry {

    /**
     * Parallel to activityClasses: entry k is the canonical name of class k, filled in the
     * constructor.
     */
    private static String[] canonicalNames;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FunctionMenuRegistry instance = null;

    /**
     * Stays null until setEntryNames is called; it is stored as given, without checks on length or
     * order.
     */
    private static String[] entryNames;
    /**
     * Only the first activeCount entries of activeIndices and the first inactiveCount entries of
     * inactiveIndices are meaningful; together the two counts equal activityClasses.length after a
     * load.
     */
    static int activeCount = 0;
    static int inactiveCount = 0;

    // This array contains the links to activities within this app
    private static final Class<?>[] activityClasses = {
            RaspberryPisActivity.class,
            RaspiDeviceActivity.class,
            RaspiWiFiCheckActivity.class,
            RaspiLinuxActivity.class,
            RaspiLogFilesActivity.class,
            RaspiSshShellActivity.class,
            RaspiCameraVidActivity.class,
            RaspiCameraStillActivity.class,
            RaspiCameraTimeLapseActivity.class,
            RaspiCameraApacheActivity.class,
            RaspiApacheActivity.class,
            RaspiAptGetActivity.class,
            RaspiRpiUpdateActivity.class,
            RaspiBashShellScriptsActivity.class,
            RaspiWhatIsAndManActivity.class,
            RaspiSenseHatActivity.class,
            RaspiCodeBugActivity.class,
            RaspiPiFaceRemoteControlActivity.class,
            RaspiPiFaceFunActivity.class,
            RaspiPiFaceRelayPlusActivity.class,
            RaspiPiFaceCadActivity.class,
            RaspiHamRadioDvActivity.class,
            RaspiPythonActivity.class,
            RaspiPythonStopActivity.class,
            RaspiScpScriptUploadActivity.class,
            RaspiBillingActivity.class,
            RaspiRebootHaltActivity.class
    };

    /**
     * Both arrays are sized to the full class list, so either one can hold every index when all
     * functions are active or all inactive.
     */
    static int[] activeIndices = new int[activityClasses.length];
    static int[] inactiveIndices = new int[activityClasses.length];

    // ---------------------------------------
    //  Singleton
    // ---------------------------------------

    private FunctionMenuRegistry() {
        // private constructor
        canonicalNames = new String[activityClasses.length];
        Log.d("MyAppFunctions", "MyAppFunctions:");
        // The order of canonicalNames follows activityClasses, which keeps it aligned with any
        // list built in that same order.
        for ( int k = 0; k < activityClasses.length; k++ )  {
            canonicalNames[k] = activityClasses[k].getCanonicalName();
            Log.d("MyAppFunctions", " - " + canonicalNames[k]);
        }
    }

    /**
     * Every call after the first returns the same object, and the constructor runs only once.
     */
    public static FunctionMenuRegistry getInstance() {
        if (instance == null) {
            instance = new FunctionMenuRegistry();
        }
        return instance;
    }

    // ---------------------------------------
    //  API
    // ---------------------------------------

    public Class<?> getActiveActivityClass(int idx) {
        // idx is a position in the active list and must be below getActiveCount(); entries past
        // that count keep values from earlier loads or zero.
        return activityClasses[activeIndices[idx]];
    }

    /**
     * Each class is looked up under its simple class name with default false, so a function with
     * no stored preference is inactive. For example, if only RaspiDeviceActivity and
     * RaspiLinuxActivity are true, activeIndices starts with 1 and 3, activeCount is 2, and the
     * other 25 indices go to inactiveIndices in list order.
     */
    public void loadFromPreferences(SharedPreferences sharedPrefs) {

        // Resetting both counters makes a reload overwrite the earlier split instead of appending
        // to it.
        inactiveCount = 0;
        activeCount = 0;
        // active classes into activeIndices, all others into inactiveIndices
        for (int i = 0; i < activityClasses.length; i++) {
            boolean active = sharedPrefs.getBoolean(activityClasses[i].getSimpleName(), false);

            if (active) {
                activeIndices[activeCount++] = i;
            } else {
                inactiveIndices[inactiveCount++] = i;
            }
        }
        Log.d("MyAppFunctions", "initFunctionMenuFromPrefs: " +
                "total-" + (inactiveCount + activeCount) + " " +
                "active-" + (activeCount)
        );
    }

    /**
     * The settings screens use these as ListPreference entries paired by position with
     * getCanonicalNames(), so the order should match activityClasses.
     */
    public void setEntryNames(String[] names) {
        entryNames = names;
    }

    public int getActiveCount() {
        return activeCount;
    }

    /**
     * idx must be below getInactiveCount(); the index array maps it back to the position in
     * activityClasses.
     */
    public Class<?> getInactiveActivityClass(int idx) {
        return activityClasses[inactiveIndices[idx]];
    }

    public int getInactiveCount() {
        return inactiveCount;
    }

    /**
     * Returns the static array itself, not a copy, so callers share it.
     */
    public Class<?>[] getActivityClasses() {
        return activityClasses;
    }

    public String[] getEntryNames() {
        return entryNames;
    }

    public String[] getCanonicalNames() {
        return canonicalNames;
    }
}
