/*
 * Tests the host list screen through its widgets and menu. save() fills the form and clicks Save,
 * and names() reads the spinner adapter. The tests cover editing in place, New and Cancel,
 * deleting, sorting, share output and the reachability check. Before each test the static
 * singletons are reset, so every screen starts from the saved file. One test also connects to a
 * PiServer to check that saving over a host closes its open session.
 */
package info.zendevio.android.raspi;

import static info.zendevio.android.raspi.PiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import info.zendevio.android.raspi.options.HostConfigStore;
import info.zendevio.android.raspi.options.SessionHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.raspi.PiServer;

/** The host list screen: add, edit, cancel new, delete, sort, share, check a host. */
@RunWith(PiTestRunner.class)
public class RaspberryPisActivityTest {

    @Before
    public void setUp() throws Exception {
        PiTestSupport.resetSingletons();
    }

    private static RaspberryPisActivity open() {
        RaspberryPisActivity a = Robolectric.buildActivity(RaspberryPisActivity.class).setup().get();
        // Idling lets work posted during setup finish before the test reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Types the fields and clicks Save (the button between New and Delete). */
    private static void save(RaspberryPisActivity a, String name, String host, String user, String sshPort) {
        a.nameField.setText(name);
        a.ipField.setText(host);
        a.userField.setText(user);
        a.passField.setText("secret");
        a.sshPortField.setText(sshPort);
        ((ViewGroup) a.newButton.getParent()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String names(RaspberryPisActivity a) {
        Adapter adapter = a.raspiSpinner.getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            b.append(adapter.getItem(i)).append(' ');
        }
        // Adapter items are joined with spaces, so "a b c" is the list order.
        return b.toString().trim();
    }

    @Test
    public void addEditCancelNewDelete() throws Exception {
        RaspberryPisActivity a = open();
        assertEquals(a.getString(R.string.raspi_empty_tekst), a.countLabel.getText().toString());
        save(a, "alpha", "127.0.0.1", "pi", "");
        // Saving without New edits the current entry, so alpha2 replaces alpha and the count stays
        // 1.
        save(a, "alpha2", "127.0.0.1", "pi", "2222");
        HostConfigStore store = HostConfigStore.getInstance(a);
        assertEquals(1, store.getCount());

        // a new screen on a fresh store reads the saved file back into the fields
        PiTestSupport.resetSingletons();
        a = open();
        assertEquals("alpha2", a.nameField.getText().toString());
        assertEquals("2222", a.sshPortField.getText().toString());
        assertEquals("secret", a.passField.getText().toString());
        // "[1|1]" reads as position 1 of 1; after beta is added it becomes "[2|2]", since beta is
        // selected as entry 2 of 2.
        assertEquals("[1|1]", a.countLabel.getText().toString());

        a.newButton.performClick();
        assertEquals("", a.nameField.getText().toString());
        assertEquals(a.getString(R.string.raspi_new_button_cancel_text), a.newButton.getText().toString());
        // A second click on New cancels the new entry and restores the fields of the entry
        // selected before.
        a.newButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alpha2", a.nameField.getText().toString());

        a.newButton.performClick();
        save(a, "beta", "127.0.0.1", "", "");
        assertEquals("alpha2 beta", names(a));
        assertEquals("[2|2]", a.countLabel.getText().toString());

        // Delete removes the selected entry (beta), toasts its name and moves the selection back
        // to alpha2.
        a.deleteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.raspi_remove_succes, "beta"), ShadowToast.getTextOfLatestToast());
        assertEquals("alpha2", names(a));
        assertEquals("alpha2", a.nameField.getText().toString());
        a.deleteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HostConfigStore.getInstance(a).isEmpty());
        assertEquals(a.getString(R.string.raspi_empty_tekst), a.countLabel.getText().toString());
    }

    @Test
    public void savingOverAConnectedHostClosesItsSession() throws Exception {
        PiServer pi = PiTestSupport.startPi();
        try {
            ActivityController<RaspberryPisActivity> c = Robolectric.buildActivity(RaspberryPisActivity.class);
            PiTestSupport.storeHost(c.get(), pi);
            RaspberryPisActivity a = c.setup().get();
            SessionHolder session = HostConfigStore.getInstance(a).selectConfig(0).getSession();
            session.connect(); // as Connect on an SSH screen does
            // Saving the same host entry must close the session opened before it, so later
            // commands reconnect with the new settings.
            save(a, "testpi", "127.0.0.1", "pi", String.valueOf(pi.getPort()));
            assertFalse(session.isConnected());
        } finally {
            pi.stop();
        }
    }

    @Test
    public void emptyNameOrHostShowsErrorAndSavesNothing() throws Exception {
        RaspberryPisActivity a = open();
        save(a, "", "127.0.0.1", "pi", "");
        assertEquals(View.VISIBLE, a.errorView.getVisibility());
        assertTrue(a.errorView.getText().toString().startsWith(a.getString(R.string.raspi_toast_name_ip)));
        // An empty host fails just as an empty name does, and neither save stores an entry.
        save(a, "alpha", "", "pi", "");
        assertEquals(View.VISIBLE, a.errorView.getVisibility());
        assertTrue(HostConfigStore.getInstance(a).isEmpty());
    }

    @Test
    public void sortMenuOrdersTheList() throws Exception {
        RaspberryPisActivity a = open();
        save(a, "b", "10.0.0.3", "anna", "");
        a.newButton.performClick();
        save(a, "c", "10.0.0.1", "bert", "");
        a.newButton.performClick();
        // Host a has an empty user; sorting by user puts it last ("b c a"), after anna and bert.
        save(a, "a", "10.0.0.2", "", "");

        shadowOf(a).clickMenuItem(R.id.menu_raspi_sort_on_name);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a b c", names(a));
        assertEquals("a", a.nameField.getText().toString());
        shadowOf(a).clickMenuItem(R.id.menu_raspi_sort_on_host);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c a b", names(a));
        shadowOf(a).clickMenuItem(R.id.menu_raspi_sort_on_user);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b c a", names(a));
    }

    @Test
    public void shareSendsTheListAsText() throws Exception {
        RaspberryPisActivity a = open();
        save(a, "alpha", "127.0.0.1", "pi", "2222");
        shadowOf(a).clickMenuItem(R.id.menu_general_item_share);
        // With no app able to take ACTION_SEND, sharing only toasts and starts nothing.
        assertEquals(a.getString(R.string.no_apps_to_share_to), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "mail";
        share.activityInfo.name = "mail.Send";
        // Registering a resolver for text/plain sends makes the share menu start a chooser that
        // wraps the send intent.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
        shadowOf(a).clickMenuItem(R.id.menu_general_item_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // One line per host between BOR and EOR, ending with the platform line separator; the
        // fifth field, empty here, is where the password goes.
        assertEquals("BOR, alpha, 127.0.0.1, pi, , , 2222, 80, 8081, EOR" + System.lineSeparator(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // with the setting on, the (encoded) passwords go along
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("pref_key_share_pass", true).commit();
        shadowOf(a).clickMenuItem(R.id.menu_general_item_share);
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("BOR, alpha, 127.0.0.1, pi, c2VjcmV0, , 2222, 80, 8081, EOR" + System.lineSeparator(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void checkHostShowsReachableOrLookupError() throws Exception {
        RaspberryPisActivity a = open();
        a.ipField.setText("127.0.0.1");
        a.checkHostButton.performClick();
        waitFor("check", () -> ShadowAlertDialog.getLatestAlertDialog() != null && a.checkHostButton.isEnabled());
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        System.out.println(shown);
        assertTrue(shown.endsWith(a.getString(R.string.host_reachable_text)));
        assertEquals(View.GONE, a.progressBar.getVisibility());

        // Clearing the dialogs ensures the next wait sees only the new one, not the reachable
        // dialog left from before.
        ShadowAlertDialog.reset();
        // Names under .invalid never resolve, so the check must end in the lookup error message
        // formatted with the host.
        a.ipField.setText("no-such-host.invalid");
        a.checkHostButton.performClick();
        waitFor("lookup error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        System.out.println(shown);
        assertTrue(shown.startsWith(a.getString(R.string.host_reachable_error_text, "no-such-host.invalid")));
    }
}
