/*
 * Keeps one shared instance of each option group, built lazily on first request. Every screen
 * asking for a group gets the same object and sees selections made elsewhere while the process
 * lives. Callers reach the registry through getInstance. Each getter checks its field, constructs
 * the group with the given activity when the field is null, and returns it typed as OptionGroup.
 * The activity passed on the first call is the one the group keeps.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;
import android.content.SharedPreferences;

public class OptionsRegistry
{
    /**
     * Created on the first getInstance call and held in a static field for the rest of the
     * process.
     */
    private static OptionsRegistry instance;

    /**
     * Each field stays null until its getter first runs; nothing here resets it, so a group lives
     * as long as the registry.
     */
    private LinuxCommandOptions linuxCommandOptions;
    private VideoSettings videoSettings;
    private StillPictureOptions stillPictureOptions;
    private TimelapseSettings timelapseSettings;
    private ApacheTimelapseOptions apacheTimelapseOptions;
    private PiFaceDigitalSettings piFaceDigitalPresetsSettings;
    private PiFaceDigitalSettings piFaceFunSettings;
    private PiFaceRelayPlusPresetsSettings piFaceRelayPlusPresetsSettings;
    private SenseHatSettings senseHatSettings;
    private CodebugOptions codebugOptions;
    private SystemLogOptions systemLogOptions;
    private ApacheLogOptions apacheLogOptions;
    private HamRadioDvLogOptions hamRadioDvLogOptions;
    private AptGetOptions aptGetOptions;

    private OptionsRegistry()
    {
    }

    /**
     * Returns the same registry on every call after the first.
     */
    public static OptionsRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new OptionsRegistry();
        }

        return instance;
    }

    /**
     * Once the group exists, later calls ignore their activity argument, so resources and
     * preferences read at construction stay those of the first caller.
     */
    public OptionGroup getLinuxCommandOptions(final Activity activity)
    {
        if (linuxCommandOptions == null)
        {
            linuxCommandOptions = new LinuxCommandOptions(activity);
        }

        return linuxCommandOptions;
    }

    /**
     * Option values come from the default shared preferences that each SpinnerOption reads when
     * built, so this group reflects the preferences as they were at the first call.
     */
    public OptionGroup getVideoSettings(final Activity activity, final SharedPreferences preferences)
    {
        if (videoSettings == null)
        {
            videoSettings = new VideoSettings(activity);
        }

        return videoSettings;
    }

    public OptionGroup getApacheTimelapseOptions(final Activity activity)
    {
        if (apacheTimelapseOptions == null)
        {
            apacheTimelapseOptions = new ApacheTimelapseOptions(activity);
        }

        return apacheTimelapseOptions;
    }

    public OptionGroup getStillPictureOptions(final Activity activity, final SharedPreferences preferences)
    {
        if (stillPictureOptions == null)
        {
            stillPictureOptions = new StillPictureOptions(activity);
        }

        return stillPictureOptions;
    }

    /**
     * The field is declared as PiFaceDigitalSettings, so PiFaceDigitalPresetsSettings must be
     * assignable to that type.
     */
    public OptionGroup getPiFaceDigitalPresetsSettings(final Activity activity)
    {
        if (piFaceDigitalPresetsSettings == null)
        {
            piFaceDigitalPresetsSettings = new PiFaceDigitalPresetsSettings(activity);
        }

        return piFaceDigitalPresetsSettings;
    }

    public OptionGroup getTimelapseSettings(final Activity activity, final SharedPreferences preferences)
    {
        if (timelapseSettings == null)
        {
            timelapseSettings = new TimelapseSettings(activity);
        }

        return timelapseSettings;
    }

    public OptionGroup getPiFaceRelayPlusPresetsSettings(final Activity activity)
    {
        if (piFaceRelayPlusPresetsSettings == null)
        {
            piFaceRelayPlusPresetsSettings = new PiFaceRelayPlusPresetsSettings(activity);
        }

        return piFaceRelayPlusPresetsSettings;
    }

    public OptionGroup getSystemLogOptions(final Activity activity, final SharedPreferences preferences)
    {
        if (systemLogOptions == null)
        {
            systemLogOptions = new SystemLogOptions(activity);
        }

        return systemLogOptions;
    }

    /**
     * Shares the field type PiFaceDigitalSettings with the presets group but has its own field, so
     * the two groups are cached separately.
     */
    public OptionGroup getPiFaceFunSettings(final Activity activity)
    {
        if (piFaceFunSettings == null)
        {
            piFaceFunSettings = new PiFaceFunSettings(activity);
        }

        return piFaceFunSettings;
    }

    public OptionGroup getApacheLogOptions(final Activity activity, final SharedPreferences preferences)
    {
        if (apacheLogOptions == null)
        {
            apacheLogOptions = new ApacheLogOptions(activity);
        }

        return apacheLogOptions;
    }

    public OptionGroup getSenseHatSettings(final Activity activity)
    {
        if (senseHatSettings == null)
        {
            senseHatSettings = new SenseHatSettings(activity);
        }

        return senseHatSettings;
    }

    public OptionGroup getHamRadioDvLogOptions(final Activity activity, final SharedPreferences preferences)
    {
        if (hamRadioDvLogOptions == null)
        {
            hamRadioDvLogOptions = new HamRadioDvLogOptions(activity);
        }

        return hamRadioDvLogOptions;
    }

    public OptionGroup getCodebugOptions(final Activity activity)
    {
        if (codebugOptions == null)
        {
            codebugOptions = new CodebugOptions(activity);
        }

        return codebugOptions;
    }

    public OptionGroup getAptGetOptions(final Activity activity, final SharedPreferences preferences)
    {
        if (aptGetOptions == null)
        {
            aptGetOptions = new AptGetOptions(activity);
        }

        return aptGetOptions;
    }
}
