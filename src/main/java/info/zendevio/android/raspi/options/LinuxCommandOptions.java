/*
 * Builds a non-expandable group holding one user-locked spinner of Linux commands. The same array
 * serves as display and stored values, so the saved preference is the command text itself.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class LinuxCommandOptions extends OptionGroup
{
    public LinuxCommandOptions(final Activity activity)
    {
        super(activity);

        setExpandable(false);

        addOption(new SpinnerOption(activity, R.string.option_spinner_linix_command, -1, R.array.linux_command,
                R.array.linux_command, R.string.pref_default_linux_command, "pref_key_linux_command"));

        getLastOption().setUserEnabled(false);
    }
}
