/*
 * Tests the screen that imports a shared host list file. Each case writes text into a temporary
 * file, opens the activity with a VIEW intent for it, and drains the main looper so that the
 * preview dialog or the format error is in place before any assertion. The first test declines the
 * import, then accepts it, then follows Continue to the start screen and the host list. The second
 * test feeds a short record and expects an error with no dialog. setUp clears the singletons and
 * the remembered dialogs, so HostConfigStore and getLatestAlertDialog start empty for each test.
 */
package info.zendevio.android.raspi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import info.zendevio.android.raspi.options.HostConfigStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opening a shared host list file: preview, import on OK, nothing on Cancel, format error. */
@RunWith(PiTestRunner.class)
public class RaspiConfigShareImportActivityTest {
    /**
     * Two records, each framed by BOR and EOR. The list screen asserts below read the seventh
     * field as the SSH port (2222 for kitchen) and the eighth as the web port (8080 for garden).
     * The second record leaves the user and password fields empty.
     */
    private static final String TWO_HOSTS = "BOR, kitchen, 127.0.0.1, pi, cGk=, , 2222, 80, 8081, EOR\n"
            + "BOR, garden, 127.0.0.2, , , , 22, 8080, 8081, EOR\n";

    @Before
    public void setUp() throws Exception {
        // Without this reset, hosts imported by an earlier test would stay in the store and break
        // the isEmpty and count checks.
        PiTestSupport.resetSingletons();
        // getLatestAlertDialog must not return a dialog left over from an earlier test, or the
        // assertNull in the format test could fail.
        ShadowAlertDialog.reset();
    }

    /** Opens the screen as a file manager does: VIEW of a text/plain file. */
    private static RaspiConfigShareImportActivity open(String text) throws Exception {
        File file = File.createTempFile("pis", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes());
        // Mirrors what a file manager sends: a file URI with the text/plain type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        RaspiConfigShareImportActivity a = Robolectric.buildActivity(RaspiConfigShareImportActivity.class, view).setup().get();
        // Reading the file and showing the dialog or error are posted to the main looper, so they
        // run only here.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void answer(int button) {
        // Throws if no dialog is showing, so callers use this only after a successful preview.
        // Idling afterwards lets the click's posted work update the status views.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void importsTwoHostsOnOkAndNoneOnCancel() throws Exception {
        RaspiConfigShareImportActivity a = open(TWO_HOSTS);
        String preview = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // One record's name and the other record's host both appear, so the preview lists both
        // records.
        assertTrue(preview, preview.contains(" name = kitchen") && preview.contains(" host = 127.0.0.2"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.raspi_config_from_external_share_not_imported), a.importStatusView.getText().toString());
        assertTrue(HostConfigStore.getInstance(a).isEmpty());

        // The declined run stored nothing, so the same text can be offered again.
        a = open(TWO_HOSTS);
        answer(DialogInterface.BUTTON_POSITIVE);
        System.out.println(a.importStatusView.getText());
        assertEquals("", a.errorView.getText().toString());
        assertEquals(2, HostConfigStore.getInstance(a).getCount());

        // Continue goes to the start screen; the host list then shows the imported hosts
        ViewGroup screen = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of the screen's root layout is taken to be the Continue button.
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // A fresh host list screen reads the same HostConfigStore singleton that the import
        // filled.
        RaspberryPisActivity list = Robolectric.buildActivity(RaspberryPisActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1|2]", list.countLabel.getText().toString());
        assertEquals("kitchen", list.nameField.getText().toString());
        assertEquals("pi", list.passField.getText().toString());
        assertEquals("2222", list.sshPortField.getText().toString());
        // Choosing the second entry and idling lets the selection listener load garden's ports
        // into the fields.
        list.raspiSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8080", list.webPortField.getText().toString());
    }

    @Test
    public void malformedLineShowsFormatError() throws Exception {
        // The second record holds only a name between its markers, so parsing fails before any
        // preview is shown.
        RaspiConfigShareImportActivity a = open("BOR, kitchen, 127.0.0.1, pi, , , 22, 80, 8081, EOR\nBOR, broken, EOR\n");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        String error = a.errorView.getText().toString();
        System.out.println(error);
        // startsWith, because details are appended after the fixed format text.
        assertTrue(error.startsWith(a.getString(R.string.raspi_config_from_external_share_error_format_text)));
        assertTrue(HostConfigStore.getInstance(a).isEmpty());
    }
}
