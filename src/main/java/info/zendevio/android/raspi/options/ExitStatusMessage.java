/*
 * Turns a remote command's exit status into text for the user, with the command's flags choosing
 * between hints about a missing Python script, sudo, or a plain not-found note. Status 0 yields an
 * empty string. Every other status ends with the bracketed code.
 */
package info.zendevio.android.raspi.options;

public class ExitStatusMessage
{
    public static String buildExitMessage(final int exitStatus, final Command command)
    {
        StringBuffer sb = new StringBuffer();
        switch (exitStatus)
        {
            // Success gives no message, so callers receive an empty string.
            case 0:
            {
                break;
            }
            // Status 2 with a Python script gives the upload hint; otherwise it gives "NOT Found
            // -OR- NOT Allowed: " followed by "[ Exit status: 2 ]".
            case 2:
            {
                if (command.isPythonScript())
                {
                    sb.append("This action needs a Python script on Raspberry Pi.");
                    sb.append("\nNo script found at Raspberry Pi");
                    sb.append("\n\nYou can Upload the necessary script file(s):");
                    sb.append("\n\n  'Scripts Upload to Raspi'");
                    sb.append("\n\nSee: Options menu.");
                }
                else
                {
                    sb.append("NOT Found -OR- NOT Allowed: ");
                }

                sb.append("\n\n[ Exit status: ");
                sb.append(exitStatus).append(" ]");
                break;
            }
            case 1:
            {
                sb.append("NOT Found -OR- NOT Allowed: ");
                sb.append("\n\n[ ");
                sb.append("Exit status: ");
                sb.append(exitStatus).append(" ]");
                break;
            }
            case -1:
            {
                sb.append("[ Interrupted: ");
                sb.append("Exit status: ");
                sb.append(exitStatus).append(" ]");
                break;
            }
            // The default label sits mid-switch but only matches statuses without their own case;
            // its placement does not change matching.
            default:
            {
                sb.append("[ ");
                sb.append("Exit status: ");
                sb.append(exitStatus).append(" ]");
                break;
            }
            // 127 falls into the 100 block, where the exitStatus == 100 test keeps the
            // sudo-unchecked message from ever showing for 127.
            case 127:
            {
                // Flows through
            }
            case 100:
            {
                // Order matters here: the sudo-unchecked message wins over the Python hint, so a
                // Python script that needs sudo and exits with 100 gets only the sudo line and the
                // code.
                if (exitStatus == 100 && command.isSudoRequired() && !command.isSudo())
                {
                    sb.append("Command needs sudo checked.");
                }
                else if (command.isPythonScript())
                {
                    sb.append("This action needs a Python script on Raspberry Pi.");
                    sb.append("\nNo script found at Raspberry Pi");
                    sb.append("\n\nYou can Upload the necessary script file(s):");
                    sb.append("\n\n  'Scripts Upload to Raspi'");
                    sb.append("\n\nSee: Options menu.");
                }
                else
                {
                    sb.append("Command NOT Found, -OR- NOT Allowed.");

                    if (command.isSudoRequired())
                    {
                        sb.append("\nCheck sudo -OR- select user with sudo (root) rights.");
                    }
                }

                sb.append("\n\n[ Exit status: ");
                sb.append(exitStatus).append(" ]");
                break;
            }
        }
        return sb.toString();
    }
}
