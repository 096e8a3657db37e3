/*
 * Drives each SSH command screen against a local PiServer that is started for each test. open()
 * stores the server as the host before the activity's setup. select() picks a category and a
 * command through the spinners and reads back the chosen Command from the command repository.
 * exec() clicks Exec and polls until the end-of-run marker appears. Background SSH work is awaited
 * with waitFor, while callbacks posted to the main looper run when it is idled. For the share
 * checks, addShareTarget registers an activity that accepts text/plain SEND, and sharedText
 * unwraps the resulting chooser.
 */
package info.zendevio.android.raspi;

import static info.zendevio.android.raspi.PiTestSupport.connect;
import static info.zendevio.android.raspi.PiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import info.zendevio.android.raspi.options.Command;
import info.zendevio.android.raspi.options.HostConfig;
import info.zendevio.android.raspi.options.HostConfigStore;
import info.zendevio.android.raspi.options.SessionHolder;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.raspi.PiServer;

/** The SSH command screens against the Pi stand-in. */
@RunWith(PiTestRunner.class)
public class SshScreensTest {
    /**
     * Each test gets a new server with its own home folder, and tearDown stops it.
     */
    private PiServer pi;

    @Before
    public void setUp() throws Exception {
        PiTestSupport.resetSingletons();
        pi = PiTestSupport.startPi();
    }

    @After
    public void tearDown() throws Exception {
        pi.stop();
    }

    private <T extends RaspiSshCheckActivity> T open(Class<T> type) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(type);
        PiTestSupport.storeHost(c.get(), pi);
        // Unlike the connecting helpers, this leaves the screen unconnected, so tests can check
        // the state before connecting.
        return c.setup().get();
    }

    /** Picks category and command with the spinners, as a user does. */
    private static Command select(RaspiSshCheckActivity a, int group, int command) {
        a.categorySpinner.setSelection(group);
        // Idling after the category change lets its listener refill the command spinner before a
        // command is picked.
        shadowOf(Looper.getMainLooper()).idle();
        a.commandSpinner.setSelection(command);
        shadowOf(Looper.getMainLooper()).idle();
        // The catalog's selected group and command reflect both spinner choices, so the Command
        // returned is the one Exec will run.
        return a.commandRepository.findCatalog(a.functionId).getSelectedGroup().getSelectedCommand();
    }

    /** Clicks Exec and waits for the end of the run; returns the result view's text. */
    private static String exec(RaspiSshCheckActivity a) throws Exception {
        a.onClickExec(null);
        String done = a.getString(R.string.raspi_ssh_cammand_exec_emty_result);
        // Output comes from a background thread, so the view is polled until the marker shows the
        // run ended.
        waitFor("exec", () -> a.commandResultText.getText().toString().contains(done));
        return a.commandResultText.getText().toString();
    }

    /** An app that takes shared text, so that share is offered. */
    private static void addShareTarget(RaspiSshCheckActivity a) throws Exception {
        ComponentName target = new ComponentName("org.example.notes", "org.example.notes.Share");
        // Registers the activity and a SEND filter for text/plain, so share finds a receiver;
        // without it the app shows a toast instead.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    private static String sharedText(RaspiSshCheckActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the EXTRA_TEXT of the SEND intent wrapped inside the chooser intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void everyScreenConnectsAndShowsOutput() throws Exception {
        // the Python screens run what the scripts upload screen puts into the home folder
        Files.write(new File(pi.getHome(), "py_hello.py").toPath(), Files.readAllBytes(new File("src/main/assets/py/upload/py_hello.py").toPath()));
        // Each row holds the screen class, category index, command index, expected command line
        // and text expected in the output. The server runs the commands on the test machine, so
        // pwd prints its home folder and uname -r matches the JVM's os.version. An empty expected
        // text always matches.
        Object[][] screens = {
                { RaspiDeviceActivity.class, 0, 0, "uptime", "load average" },
                { RaspiWiFiCheckActivity.class, 1, 1, "hostname -I", "" },
                { RaspiLinuxActivity.class, 0, 2, "pwd", pi.getHome().getPath() },
                { RaspiPythonActivity.class, 0, 0, "python3 py_hello.py", "Hello from" },
                { RaspiPythonStopActivity.class, 1, 0, "pgrep -af python", "python" },
                { RaspiRpiUpdateActivity.class, 1, 3, "uname -r", System.getProperty("os.version") },
                { RaspiRebootHaltActivity.class, 0, 0, "reboot", "reboot requested" },
                { RaspiPiFaceCadActivity.class, 1, 2, "ls /dev/spidev*", "[ Exit status: 2 ]" },
        };
        for (Object[] s : screens) {
            // Singletons are reset for each screen, so every screen starts with only the host that
            // open() stores.
            PiTestSupport.resetSingletons();
            @SuppressWarnings("unchecked")
            RaspiSshCheckActivity a = open((Class<? extends RaspiSshCheckActivity>) s[0]);
            connect(a);
            assertEquals(s[3], select(a, (Integer) s[1], (Integer) s[2]).getCommandLine());
            String out = exec(a);
            // The marker must appear after index 2, so the command's output comes before it.
            assertTrue(s[0] + ": " + out, out.contains((String) s[4]) && out.indexOf(a.getString(R.string.raspi_ssh_cammand_exec_emty_result)) > 2);
            // The exception view stays hidden for a successful run.
            assertEquals(View.GONE, a.exceptionText.getVisibility());
        }
        // Bash shell scripts shows the script's text
        PiTestSupport.resetSingletons();
        RaspiBashShellScriptsActivity b = open(RaspiBashShellScriptsActivity.class);
        connect(b);
        select(b, 0, 1);
        b.onClickExec(null);
        // No wait is needed, because this entry shows the script's text at once instead of running
        // it.
        assertTrue(b.commandResultText.getText().toString().contains("df -h \"${2:-/}\""));
    }

    @Test
    public void disconnectClosesTheSession() throws Exception {
        RaspiLinuxActivity a = open(RaspiLinuxActivity.class);
        // Before connecting, only Connect is enabled.
        assertTrue(a.connectButton.isEnabled() && !a.execButton.isEnabled());
        connect(a);
        assertFalse(a.connectButton.isEnabled());
        // The reboot/halt button is shown only while connected.
        assertEquals(View.VISIBLE, a.rebootHaltButton.getVisibility());
        a.onClickDisconnect(null);
        waitFor("disconnect", () -> !a.selectedRaspi.getSession().isConnected() && a.connectButton.isEnabled());
        assertFalse(a.execButton.isEnabled());
        // The connect status text switches to the disconnected message.
        assertEquals(a.getString(R.string.raspi_ssh_disconnected_text), a.connectResultText.getText().toString());
    }

    @Test
    public void disconnectDuringConnectInterruptsIt() throws Exception {
        RaspiLinuxActivity a = open(RaspiLinuxActivity.class);
        // The session is captured before connecting, so the check below is made on the same object
        // the connect attempt used.
        SessionHolder session = a.selectedRaspi.getSession();
        a.onClickConnect(null);
        a.onClickDisconnect(null); // the connect is still running
        waitFor("interrupted connect", () -> a.progressBar.getVisibility() == View.GONE);
        long end = System.currentTimeMillis() + 2000; // time for a connect that goes on
        while (System.currentTimeMillis() < end) {
            // Runs any late main-looper callbacks, so a connect that kept going would have had
            // time to show up.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(session.isConnected());
        assertTrue(a.connectButton.isEnabled() && !a.execButton.isEnabled());
    }

    @Test
    public void strictHostKeyCheckingRejectsAnUnknownHostKey() throws Exception {
        RaspiLinuxActivity a = open(RaspiLinuxActivity.class);
        // With strict checking on and no known key for the server, the connect must fail.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("pref_key_ssh_stricthostkeychecking", true).commit();
        a.onClickConnect(null);
        waitFor("rejected connect", () -> a.exceptionText.getText().toString().contains("reject HostKey"));
        assertFalse(a.selectedRaspi.getSession().isConnected());
    }

    @Test
    public void failingCommandsShowTheirExitStatusText() throws Exception {
        RaspiDeviceActivity a = open(RaspiDeviceActivity.class);
        connect(a);
        select(a, 0, 1); // vcgencmd measure_temp: a program the host lacks
        String out = exec(a);
        // Exit status 127 is explained with the not-found text.
        assertTrue(out, out.contains("Command NOT Found, -OR- NOT Allowed.") && out.contains("[ Exit status: 127 ]"));
        // a sudo command run with sudo unchecked that fails as apt-get does (100)
        Command apt = new Command("apt-get", "exit 100", 1);
        apt.setSudo(false);
        a.execCommand(apt);
        waitFor("exec", () -> a.commandResultText.getText().toString().contains("[ Exit status: 100 ]"));
        assertTrue(a.commandResultText.getText().toString().contains("Command needs sudo checked."));
    }

    @Test
    public void sudoCommandsPipeTheHostsSudoPassword() throws Exception {
        ActivityController<RaspiRebootHaltActivity> c = Robolectric.buildActivity(RaspiRebootHaltActivity.class);
        // The fifth argument, "wrong", is taken here as the host's sudo password, so the sudo
        // command fails.
        HostConfigStore.getInstance(c.get()).addConfig(new HostConfig("testpi", "127.0.0.1",
                PiTestSupport.USER, PiTestSupport.PASSWORD, "wrong", "8080", String.valueOf(pi.getPort()), ""));
        RaspiRebootHaltActivity a = c.setup().get();
        connect(a);
        select(a, 0, 1);
        // Entry 1 of this screen has sudo checked by default.
        assertTrue(a.sudoCheckBox.isChecked());
        String out = exec(a);
        assertTrue(out, out.contains("NOT Found -OR- NOT Allowed") && out.contains("[ Exit status: 1 ]"));
        // No .pi-log file means neither reboot nor halt ran.
        assertFalse(new File(pi.getHome(), ".pi-log").exists());
    }

    @Test
    public void groupTypeUploadsTheAssetScriptIntoTheShellPathAndRunsIt() throws Exception {
        RaspiDeviceActivity a = open(RaspiDeviceActivity.class);
        connect(a);
        // The command line names an asset script followed by its argument "/".
        assertEquals("scripts/disk_info.sh, /", select(a, 2, 1).getCommandLine());
        String asset = new String(Files.readAllBytes(new File("src/main/assets/scripts/disk_info.sh").toPath()));
        assertTrue(exec(a).contains("Filesystem"));
        // The script is uploaded under a flattened name: "scripts/disk_info.sh" becomes
        // "scripts_disk_info.sh" in the home folder.
        assertEquals(asset.trim(), PiTestSupport.readHome(pi, "scripts_disk_info.sh").trim());
        // a script folder set in the settings
        new File(pi.getHome(), "bin").mkdir();
        // With a script folder set, the same upload goes into that folder instead.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_key_shell_path", pi.getHome() + "/bin/").commit();
        assertTrue(exec(a).contains("Filesystem"));
        assertEquals(asset.trim(), PiTestSupport.readHome(pi, "bin/scripts_disk_info.sh").trim());
    }

    @Test
    public void activityUrlAndShareTypesStartTheirIntents() throws Exception {
        RaspiDeviceActivity a = open(RaspiDeviceActivity.class);
        select(a, 3, 0);
        a.onClickExec(null);
        // Category 3 entries start intents rather than run commands: entry 0 opens the SFTP
        // screen.
        assertEquals(RaspiSshSftpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        select(a, 3, 2);
        a.onClickExec(null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The URL entry is built from the host address and its web port, 8080.
        assertEquals("http://127.0.0.1:8080/index.html", web.getDataString());
        select(a, 3, 3);
        a.onClickExec(null);
        assertEquals("https://www.raspberrypi.com/documentation/", shadowOf(a).getNextStartedActivity().getDataString());
        select(a, 3, 4);
        a.onClickExec(null);
        // With no receiver for shared text, the first share shows a toast.
        assertEquals(a.getString(R.string.raspi_ssh_text_plain_send_intent), ShadowToast.getTextOfLatestToast());
        addShareTarget(a);
        a.onClickExec(null);
        // Once a receiver exists, the same entry shares its command line.
        assertEquals("vcgencmd measure_temp", sharedText(a));
    }

    @Test
    public void rebootHaltDialogSendsRebootOrHaltWithSudo() throws Exception {
        RaspiRebootHaltActivity a = open(RaspiRebootHaltActivity.class);
        // NEUTRAL leads to reboot and POSITIVE to halt, matching the order of the log lines below.
        int[] buttons = { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE };
        for (int button : buttons) {
            // Each choice ends the session, so every round connects again.
            connect(a);
            a.onClickRebootHalt(null);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
            waitFor("disconnect", () -> !a.selectedRaspi.getSession().isConnected() && a.connectButton.isEnabled());
        }
        // Both requests reached the server through sudo, in button order.
        assertEquals("reboot requested\nhalt requested\n", PiTestSupport.readHome(pi, ".pi-log"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(a.getString(R.string.raspi_ssh_reboot_halt_halting)));
    }

    @Test
    public void resultScreenAndShareShowTheOutput() throws Exception {
        // One hundred files make the listing long enough that the result screen can scroll.
        for (int i = 0; i < 100; i++) {
            new File(pi.getHome(), "file" + i).createNewFile();
        }
        RaspiLinuxActivity a = open(RaspiLinuxActivity.class);
        addShareTarget(a);
        connect(a);
        select(a, 0, 0);
        // Share stays hidden until a command has produced output.
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_general_item_share).isVisible());
        String out = exec(a);
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menu_general_item_share).isVisible());
        shadowOf(a).clickMenuItem(R.id.menu_general_item_share);
        // The shared text is the command line, a blank line, then the output.
        assertEquals("ls -l\n\n" + out, sharedText(a));

        a.onClickResult(a.commandResultText);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(RaspiSshResultActivity.class.getName(), intent.getComponent().getClassName());
        RaspiSshResultActivity r = Robolectric.buildActivity(RaspiSshResultActivity.class, intent).setup().visible().get();
        assertEquals("ls -l", ((TextView) r.findViewById(R.id.raspi_ssh_exec_result_command)).getText().toString());
        assertEquals(out, ((TextView) r.findViewById(R.id.raspi_ssh_exec_result)).getText().toString());
        ScrollView scroll = r.findViewById(R.id.resultScrollView);
        scroll.setSmoothScrollingEnabled(false); // moves at once, without animation frames
        ViewGroup bar = (ViewGroup) ((ViewGroup) scroll.getParent()).getChildAt(1); // left, up, down, right, OK
        // Down, then right, scroll away from the top.
        bar.getChildAt(2).performClick();
        bar.getChildAt(3).performClick();
        assertTrue(scroll.getScrollY() > 0);
        bar.getChildAt(1).performClick();
        // Up, then left, bring the scroll back to 0.
        bar.getChildAt(0).performClick();
        assertEquals(0, scroll.getScrollY());
        // OK finishes the result screen.
        bar.getChildAt(4).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void runningCommandDialogBelongsToItsScreen() throws Exception {
        // This script shadows ls from the server's .pi-bin and sleeps for one second, so the
        // command is still running when the result is clicked.
        File ls = new File(pi.getHome(), ".pi-bin/ls");
        Files.write(ls.toPath(), "#!/bin/sh\nsleep 1\necho slow\n".getBytes());
        ls.setExecutable(true);
        for (int i = 0; i < 2; i++) { // the first screen is finished before the second opens
            RaspiLinuxActivity a = open(RaspiLinuxActivity.class);
            connect(a);
            select(a, 0, 0);
            a.onClickExec(null);
            // Clicking the result while a command runs shows a dialog instead of opening the
            // result screen.
            a.onClickResult(a.commandResultText);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Context owner = dialog.getContext();
            // The dialog's context may be wrapped; it is unwrapped until the Activity that owns
            // the dialog is reached.
            while (!(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // In the second round, this shows that the dialog belongs to the new screen and not to
            // the finished first one.
            assertSame(a, owner);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(RaspiSshResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // The slow run is awaited so that finishing the screen does not cut it short.
            waitFor("exec", () -> a.commandResultText.getText().toString().contains("slow"));
            a.finish();
        }
    }

    @Test
    public void spinnersIntroTextAndCommandsInfo() throws Exception {
        RaspiDeviceActivity a = open(RaspiDeviceActivity.class);
        Command lsblk = select(a, 1, 2);
        assertEquals("lsblk", lsblk.getCommandLine());
        // The status view shows the selected command line.
        assertEquals("lsblk", a.connectResultText.getText().toString());
        String intro = a.commandResultText.getText().toString();
        // The intro lists only the selected group and command, each prefixed with "> ", and not
        // commands from other groups such as uptime.
        assertTrue(intro, intro.contains("> device_storage") && intro.contains("> lsblk") && !intro.contains("uptime"));
        assertFalse(a.sudoCheckBox.isChecked());
        select(a, 2, 3);
        // The sudo checkbox follows the selected command: off for lsblk, on for entry 3 of group
        // 2.
        assertTrue(a.sudoCheckBox.isChecked());
        a.onClickCommandsInfo(null);
        String info = a.commandResultText.getText().toString();
        // Commands info lists the commands of a group together with their descriptions.
        assertTrue(info, info.contains("Commands in group [device_info]") && info.contains("Send the temperature command as text"));
    }

    @Test
    public void execWithNoHostSelectedShowsToast() throws Exception {
        // No host is stored, so Exec finds nothing to run on and only shows a toast.
        RaspiLinuxActivity a = Robolectric.buildActivity(RaspiLinuxActivity.class).setup().get();
        a.onClickExec(null);
        assertEquals(a.getString(R.string.raspi_no_raspi_text), ShadowToast.getTextOfLatestToast());
    }
}
