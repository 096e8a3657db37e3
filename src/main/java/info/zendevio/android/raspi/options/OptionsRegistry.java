package info.zendevio.android.raspi.options;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Single cache of option groups. The instance and each group are created on first request without
 * any locking.
 */
public class OptionsRegistry
{
    private static OptionsRegistry instance;

    private LinuxCommandOptions linuxCommandOptions;
    private VideoSettings timelapseOptions;
    private StillPictureOptions stillPictureOptions;
    private TimelapseSettings stillOptions;
    private ApacheTimelapseOptions apacheTimelapseOptions;
    private PiFaceDigitalSettings extraOptionsA;
    private PiFaceDigitalSettings extraOptionsB;
    private PiFaceRelayPlusPresetsSettings pictureSpecialOptions;
    private SenseHatSettings modeOptions;
    private CodebugOptions codebugOptions;
    private SystemLogOptions videoOptions;
    private ApacheLogOptions apacheLogOptions;
    private HamRadioDvLogOptions hamRadioDvLogOptions;
    private AptGetOptions aptGetOptions;

    private OptionsRegistry()
    {
    }

    /**
     * Created on first call and kept for the life of the process.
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
     * Each group is built once, from the activity passed on the first call. Later calls ignore
     * their arguments and return the same object, which keeps that first activity. Preferences are
     * read only when a group's SpinnerOptions are constructed, so preference changes made after
     * that are not reloaded.
     */
    public OptionGroup getLinuxCommandOptions(final Activity activity)
    {
        if (linuxCommandOptions == null)
        {
            linuxCommandOptions = new LinuxCommandOptions(activity);
        }

        return linuxCommandOptions;
    }

    public OptionGroup getTimelapseOptions(final Activity activity, final SharedPreferences preferences)
    {
        if (timelapseOptions == null)
        {
            timelapseOptions = new VideoSettings(activity);
        }

        return timelapseOptions;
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

    public OptionGroup getExtraOptionsA(final Activity activity)
    {
        if (extraOptionsA == null)
        {
            extraOptionsA = new PiFaceDigitalPresetsSettings(activity);
        }

        return extraOptionsA;
    }

    public OptionGroup getStillOptions(final Activity activity, final SharedPreferences preferences)
    {
        if (stillOptions == null)
        {
            stillOptions = new TimelapseSettings(activity);
        }

        return stillOptions;
    }

    public OptionGroup getPictureSpecialOptions(final Activity activity)
    {
        if (pictureSpecialOptions == null)
        {
            pictureSpecialOptions = new PiFaceRelayPlusPresetsSettings(activity);
        }

        return pictureSpecialOptions;
    }

    public OptionGroup getVideoOptions(final Activity activity, final SharedPreferences preferences)
    {
        if (videoOptions == null)
        {
            videoOptions = new SystemLogOptions(activity);
        }

        return videoOptions;
    }

    public OptionGroup getExtraOptionsB(final Activity activity)
    {
        if (extraOptionsB == null)
        {
            extraOptionsB = new PiFaceFunSettings(activity);
        }

        return extraOptionsB;
    }

    public OptionGroup getApacheLogOptions(final Activity activity, final SharedPreferences preferences)
    {
        if (apacheLogOptions == null)
        {
            apacheLogOptions = new ApacheLogOptions(activity);
        }

        return apacheLogOptions;
    }

    public OptionGroup getModeOptions(final Activity activity)
    {
        if (modeOptions == null)
        {
            modeOptions = new SenseHatSettings(activity);
        }

        return modeOptions;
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
