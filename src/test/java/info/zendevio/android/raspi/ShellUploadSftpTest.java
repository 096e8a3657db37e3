/*
 * Tests the interactive shell, the scp script upload and the SFTP screens against a local SSH
 * server, PiServer, which is started fresh in setUp and stopped in tearDown. connected() stores
 * that server as the selected host before the activity's setup and then opens the session through
 * PiTestSupport.connect. SSH work runs off the main thread, so results are polled with waitFor.
 * Clicks whose effects are posted to the main looper are followed by idle(). text() and done()
 * read the result view and the marker that a finished run appends, and most waits compare the two.
 */
package info.zendevio.android.raspi;

import static info.zendevio.android.raspi.PiTestSupport.connect;
import static info.zendevio.android.raspi.PiTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.raspi.PiServer;

/** Interactive shell, script upload by scp and SFTP listing against the Pi stand-in. */
@RunWith(PiTestRunner.class)
public class ShellUploadSftpTest {
    /**
     * Started anew for each test, so files written into its home folder do not carry over.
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

    /**
     * Overload for screens built from a given intent, such as the SFTP screen started from the
     * catalog.
     */
    private <T extends RaspiSshCheckActivity> T connected(ActivityController<T> c) throws Exception {
        T a = c.setup().get();
        connect(a);
        return a;
    }

    private <T extends RaspiSshCheckActivity> T connected(Class<T> type) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(type);
        // The host is stored through c.get() before setup(), so it is already in the store when
        // the screen's creation runs.
        PiTestSupport.storeHost(c.get(), pi);
        return connected(c);
    }

    private static String text(RaspiSshCheckActivity a) {
        return a.commandResultText.getText().toString();
    }

    private static String done(RaspiSshCheckActivity a) {
        // The marker that the screens append once a run ends; tests wait for it instead of for an
        // exact output.
        return a.getString(R.string.raspi_ssh_cammand_exec_emty_result);
    }

    /** The shell's button row: - ; | & Tab more ^C ^Z ^D. */
    private static View shellButton(RaspiSshShellActivity a, int i) {
        // The buttons sit in the first child row. Indexes follow the order listed above: 0 '-', 1
        // ';', 2 '|', 3 '&', 4 Tab, 5 more, 6 ^C, 7 ^Z, 8 ^D.
        return ((ViewGroup) a.shellButtonLayout.getChildAt(0)).getChildAt(i);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shellRunsTypedLineUntilDisconnect() throws Exception {
        RaspiSshShellActivity a = connected(RaspiSshShellActivity.class);
        a.onClickExec(null);
        // The channel message appears only once the shell is open, so typing before it would reach
        // no shell.
        waitFor("shell", () -> text(a).contains("connected to channel"));
        // a newline typed in the field presses Enter
        a.inputField.setText("echo hel''lo\n");
        // The newline is consumed by the Enter handling and is not left in the field.
        assertEquals("echo hel''lo", a.inputField.getText().toString());
        // The typed line is stored in the history at index 1.
        assertEquals("echo hel''lo", a.commandHistory.get(1));
        // The remote shell strips the empty quotes, so "hello" shows that the line ran remotely
        // rather than being echoed back as typed.
        waitFor("output", () -> text(a).contains("hello"));

        a.onClickDisconnect(null);
        // Both the screen's flag and the session itself must be down.
        waitFor("shell end", () -> !a.connected && !a.selectedRaspi.getSession().isConnected());
        assertFalse(a.execButton.isEnabled());
    }

    @Test
    public void shellRefusedByPiIsNotActive() throws Exception {
        RaspiSshShellActivity a = connected(RaspiSshShellActivity.class);
        // The server is reached by reflection because PiServer keeps it in a private field.
        Field server = PiServer.class.getDeclaredField("server");
        server.setAccessible(true);
        ((SshServer) server.get(pi)).setShellFactory(null); // this Pi refuses interactive shells
        a.onClickExec(null);
        waitFor("shell refused", () -> text(a).contains(a.getString(R.string.raspi_ssh_shell_logged_out)));
        a.inputField.setText("pwd");
        a.enterButton.performClick();
        // Enter with no active shell only shows a toast and sends nothing.
        assertEquals(a.getString(R.string.raspi_ssh_shell_not_active), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shellControlButtonsSendTheirBytesInPlainMode() throws Exception {
        RaspiSshShellActivity a = connected(RaspiSshShellActivity.class);
        // The click turns terminal mode off, switching the shell to plain mode.
        a.terminalModeCheckBox.performClick();
        assertFalse(a.terminalMode);
        a.onClickExec(null);
        // The mode is fixed once the shell runs, so the checkbox is hidden.
        assertEquals(View.GONE, a.terminalModeCheckBox.getVisibility());
        waitFor("shell", () -> text(a).contains("connected to channel"));
        // head reads exactly six bytes and od prints them in hex, so the bytes sent by the buttons
        // can be checked.
        a.inputField.setText("echo bytes:; head -c 6 | od -An -tx1");
        a.enterButton.performClick();
        waitFor("head started", () -> text(a).contains("bytes:"));
        for (int i = 6; i <= 8; i++) {
            // Without a terminal these bytes reach head as data, not as signals, and give 03 1a
            // 04.
            shellButton(a, i).performClick(); // ^C ^Z ^D
        }
        shellButton(a, 5).performClick(); // more
        a.inputField.setText("x");
        shellButton(a, 4).performClick(); // Tab sends the field, then clears it
        assertEquals("", a.inputField.getText().toString());
        // Worked through: 03 1a 04 from the control buttons, 20 from "more", then 78 ('x') and 09
        // from the field sent by Tab, making up the six bytes.
        waitFor("bytes", () -> text(a).contains("03 1a 04 20 78 09"));
        // plain mode frames each output chunk with a "> " prompt
        assertTrue(text(a).contains("> "));
    }

    @Test
    public void shellFieldEditingWithoutSession() throws Exception {
        RaspiSshShellActivity a = Robolectric.buildActivity(RaspiSshShellActivity.class).setup().get();
        // The history spinner is the first child of the input field's parent.
        Spinner history = (Spinner) ((ViewGroup) a.inputField.getParent()).getChildAt(0);
        history.setSelection(2);
        idle();
        // Picking history entry 2 copies "ls -l" into the field and sets the spinner back to 0.
        assertEquals("ls -l", a.inputField.getText().toString());
        assertEquals(0, history.getSelectedItemPosition());
        ((EditText) a.inputField).setSelection(2);
        for (int i = 0; i < 4; i++) {
            shellButton(a, i).performClick();
        }
        assertEquals("ls-;|& -l", a.inputField.getText().toString());

        a.enterButton.performClick();
        assertEquals(a.getString(R.string.raspi_ssh_shell_not_active), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadsCheckedScriptsThenRunsOtherEntry() throws Exception {
        RaspiScpScriptUploadActivity a = connected(RaspiScpScriptUploadActivity.class);
        String[] upload = { "py_hello.py", "py_cpu_temp.py" };
        for (int i = 0; i < a.scriptNames.length; i++) {
            String name = a.scriptNames[i];
            // By default every script whose name does not start with "my" is checked. The loop
            // then leaves only the two wanted scripts checked.
            assertEquals(name, !name.startsWith("my"), a.scriptCheckBoxes[i].isChecked());
            a.scriptCheckBoxes[i].setChecked(name.equals(upload[0]) || name.equals(upload[1]));
        }
        a.onClickExec(null);
        waitFor("upload", () -> text(a).contains(done(a)));
        for (String name : upload) {
            try (InputStream in = a.getAssets().open("py/upload/" + name)) {
                // The uploaded files must match the assets byte for byte.
                assertArrayEquals(name, in.readAllBytes(), Files.readAllBytes(new File(pi.getHome(), name).toPath()));
            }
        }
        // An unchecked script is not uploaded.
        assertFalse(new File(pi.getHome(), "piface_fun.py").exists());

        a.commandSpinner.setSelection(1);
        idle();
        // The second entry is a plain command, so the upload add-on panel is hidden.
        assertEquals(View.GONE, a.subActivityAddon.getVisibility());
        a.onClickExec(null);
        waitFor("ls", () -> text(a).contains(done(a)));
        // The listing of the home folder shows both uploaded scripts.
        assertTrue(text(a), text(a).contains("py_cpu_temp.py") && text(a).contains("py_hello.py"));
    }

    @Test
    public void sftpScreenFromCatalogListsParentOfRoot() throws Exception {
        // sftp is rooted at the home folder, so ".." lists the home folder itself
        Files.write(new File(pi.getHome(), "placed.txt").toPath(), "x".getBytes());
        ActivityController<RaspiDeviceActivity> dc = Robolectric.buildActivity(RaspiDeviceActivity.class);
        // The host is stored before setup(), as in connected().
        PiTestSupport.storeHost(dc.get(), pi);
        RaspiDeviceActivity d = dc.setup().get();
        // Category 3, entry 0 is the catalog's SFTP screen entry; Exec only starts an intent here.
        d.categorySpinner.setSelection(3);
        idle();
        d.commandSpinner.setSelection(0);
        idle();
        d.onClickExec(null);
        Intent started = shadowOf(d).getNextStartedActivity();

        // The intent the device screen started is the one that builds the SFTP screen.
        RaspiSshSftpActivity a = connected(Robolectric.buildActivity(RaspiSshSftpActivity.class, started));
        a.onClickExec(null);
        waitFor("listing", () -> text(a).contains(done(a)));
        assertTrue(text(a), text(a).contains("placed.txt"));
    }

    @Test
    public void sftpDisconnectInterruptsRunningListing() throws Exception {
        RaspiSshSftpActivity a = connected(RaspiSshSftpActivity.class);
        a.onClickExec(null);
        // the listing's result only arrives through the main looper, so it is still running here
        a.onClickDisconnect(null);
        // A hidden progress bar marks the end of the run, whether it was interrupted or not.
        waitFor("listing end", () -> a.progressBar.getVisibility() == View.GONE);
        // The interrupted listing does not append the end marker.
        assertFalse(text(a), text(a).contains(done(a)));
    }
}
