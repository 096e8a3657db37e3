/*
 * Drives option screens end to end against a PiServer on this machine. open() stores a host entry,
 * starts the activity and connects. pick() and option() set spinner selections and idle the main
 * looper so their listeners run, and exec() clicks Exec and waits for the output. Scripts in the
 * server home's .pi-bin print their own name and arguments, so each test can assert the exact
 * command the screen built. Purchase limits are checked both ways: granted through setAllowAll,
 * and refused through the donate dialog.
 */
package info.zendevio.android.raspi;

import static info.zendevio.android.raspi.PiTestSupport.connect;
import static info.zendevio.android.raspi.PiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import info.zendevio.android.raspi.options.PurchaseRights;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.raspi.PiServer;

/** Option screens: open, pick a command and option values, Exec on the stand-in, see what the host ran. */
@RunWith(PiTestRunner.class)
public class OptionScreensTest {
    /**
     * A fresh server with its own temporary home is started for every test and stopped in
     * tearDown.
     */
    private PiServer pi;

    @Before
    public void setUp() throws Exception {
        PiTestSupport.resetSingletons();
        pi = PiTestSupport.startPi();
        // The Pi's programs, each printing the arguments it was given.
        for (String name : new String[] { "tail", "apt-get", "man", "raspistill", "raspivid", "avconv", "python3" }) {
            File p = new File(pi.getHome(), ".pi-bin/" + name);
            Files.write(p.toPath(), ("#!/bin/sh\necho \"ran: " + name + " $*\"\n").getBytes());
            p.setExecutable(true);
        }
    }

    @After
    public void tearDown() throws Exception {
        pi.stop();
    }

    private <T extends ParamSpinnerActivity> T open(Class<T> type) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(type);
        // The host entry is stored before setup() runs the lifecycle, so it is already in the host
        // list when the screen starts; c.get() serves only as the Context here.
        PiTestSupport.storeHost(c.get(), pi);
        // group-type commands write their script into the script folder of the settings
        PreferenceManager.getDefaultSharedPreferences(c.get()).edit()
                .putString("pref_key_shell_path", pi.getHome().getPath() + "/").commit();
        // setup() runs only after the shell path is committed, so the screen reads the server's
        // home as its script folder.
        T a = c.setup().get();
        // Every screen returned is connected and has Exec enabled, so tests can run commands at
        // once.
        connect(a);
        return a;
    }

    private static void idle() {
        // Runs work posted to the main thread, such as spinner selection callbacks, which
        // Robolectric otherwise leaves queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a command as a user does and tells whether the option columns show. */
    private static boolean pick(ParamSpinnerActivity a, int group, int command, String label) {
        // Idling after each setSelection lets the listener update the catalog before the next
        // choice. The label check then confirms that the catalog's selected command is the
        // intended one.
        a.categorySpinner.setSelection(group);
        idle();
        a.commandSpinner.setSelection(command);
        idle();
        assertEquals(label, a.commandRepository.findCatalog(a.functionId).getSelectedGroup().getSelectedCommand().getLabel());
        return a.addonLayout.getVisibility() == View.VISIBLE;
    }

    private static Spinner spinner(ParamSpinnerActivity a, int labelRes) {
        // Each param layout holds its spinner as child 2; indexOfLabel maps the option's label
        // resource to its slot in paramLayouts.
        return (Spinner) a.paramLayouts[a.params.indexOfLabel(labelRes)].getChildAt(2);
    }

    private static void option(ParamSpinnerActivity a, int labelRes, int index) {
        spinner(a, labelRes).setSelection(index);
        idle();
    }

    /** Exec; returns the command line the app shows, then the host's output. */
    private static String exec(ParamSpinnerActivity a) throws Exception {
        a.onClickExec(null);
        // Exec runs in the background, so this pumps the main looper until the output shows the
        // "--- done ---" marker, failing after 30 seconds.
        waitFor("exec", () -> a.commandResultText.getText().toString().contains("--- done ---"));
        // The command line comes first in the returned text, which the Ham Radio test relies on
        // with startsWith.
        return a.connectResultText.getText() + "\n" + a.commandResultText.getText();
    }

    /** Steps through the option groups with the Next button. */
    private static void next(ParamSpinnerActivity a, int times) {
        for (int i = 0; i < times; i++) {
            // Checking visibility before each click fails early if the screen has fewer option
            // groups than requested.
            assertEquals(View.VISIBLE, a.nextButton.getVisibility());
            a.nextButton.performClick();
        }
        // A single idle after all the clicks lets the group change take effect before callers test
        // visibility.
        idle();
    }

    private static boolean shown(ParamSpinnerActivity a, int labelRes) {
        return a.paramLayouts[a.params.indexOfLabel(labelRes)].getVisibility() == View.VISIBLE;
    }

    private String tail(Class<? extends ParamSpinnerActivity> type, int logRes, int logIndex) throws Exception {
        ParamSpinnerActivity a = open(type);
        // First selects command 1 of group 0, reading its label back from the catalog, and expects
        // no option columns, so switching to tail then has to show them.
        assertFalse(pick(a, 0, 1, a.commandRepository.findCatalog(a.functionId).getGroup(0).getCommand(1).getLabel()));
        assertTrue(pick(a, 0, 0, "tail"));
        // Index 2 of the lines spinner yields the 50 in the expected "tail -n 50".
        option(a, R.string.option_spinner_tail_lines, 2);
        option(a, logRes, logIndex);
        return exec(a);
    }

    @Test
    public void logFilesTailTakesLinesAndFile() throws Exception {
        // Log file index 2 maps to /var/log/auth.log.
        assertTrue(tail(RaspiLogFilesActivity.class, R.string.option_spinner_system_log_files, 2)
                .contains("ran: tail -n 50 /var/log/auth.log"));
    }

    @Test
    public void apacheTailTakesLinesAndFile() throws Exception {
        assertTrue(tail(RaspiApacheActivity.class, R.string.option_spinner_apache_log_files, 1)
                .contains("ran: tail -n 50 /var/log/apache2/error.log"));
    }

    @Test
    public void hamRadioDvTailTakesLinesAndNewestLog() throws Exception {
        String out = tail(RaspiHamRadioDvActivity.class, R.string.option_spinner_ham_radio_dv_log_files, 1);
        // The log is chosen by shell substitution, so the shown command line holds the ls -t … |
        // head pipeline, while the host output still shows tail run with -n 50.
        assertTrue(out, out.startsWith("tail ") && out.contains("$(ls -t /var/log/pi-star/YSFGateway-*.log | head -n 1)"));
        assertTrue(out, out.contains("ran: tail -n 50"));
    }

    @Test
    public void aptGetInstallTakesPackage() throws Exception {
        RaspiAptGetActivity a = open(RaspiAptGetActivity.class);
        // apt-get update and a package entry show no option columns; only the install command
        // shows the package spinner, whose index 2 gives apache2.
        assertFalse(pick(a, 0, 0, "apt-get update"));
        assertFalse(pick(a, 3, 2, "3. Pillow (python3-pil)"));
        assertTrue(pick(a, 3, 0, "1. Install the selected package"));
        option(a, R.string.option_spinner_apt_get, 2);
        assertTrue(exec(a).contains("ran: apt-get -y install apache2"));
    }

    @Test
    public void manTakesLinuxCommand() throws Exception {
        RaspiWhatIsAndManActivity a = open(RaspiWhatIsAndManActivity.class);
        pick(a, 0, 1, "man");
        // The return of pick() is ignored here; Linux command index 2 yields "man grep".
        option(a, R.string.option_spinner_linix_command, 2);
        assertTrue(exec(a).contains("ran: man grep"));
    }

    @Test
    public void cameraStillTimerTakesPictureOptions() throws Exception {
        RaspiCameraStillActivity a = open(RaspiCameraStillActivity.class);
        // Start Camera in group 1 shows options but not the still timeout; Picture with Timer
        // shows the timeout but not the multi-shot timeout.
        assertTrue(pick(a, 1, 0, "1. Start Camera"));
        assertFalse(shown(a, R.string.option_spinner_still_timeout));
        assertTrue(pick(a, 0, 0, "Picture with Timer"));
        assertTrue(shown(a, R.string.option_spinner_still_timeout));
        assertFalse(shown(a, R.string.option_spinner_still_multi_shot_timeout));
        // Timeout index 3 becomes "-t 10000" in the expected command.
        option(a, R.string.option_spinner_still_timeout, 3);
        assertFalse(shown(a, R.string.option_spinner_picture_awb));
        // Four Next clicks reach the group where AWB shows and the timeout hides; AWB index 1
        // gives "-awb sun", and the rest are default values.
        next(a, 4);
        assertFalse(shown(a, R.string.option_spinner_still_timeout));
        option(a, R.string.option_spinner_picture_awb, 1);
        String out = exec(a);
        assertTrue(out, out.contains("picture.jpg -t 10000 -w 1920 -h 1080 -rot 0 -f -op 255 -mm average -awb sun -ISO 100 -ifx"));
    }

    @Test
    public void cameraVideoTimerTakesVideoAndPictureOptions() throws Exception {
        RaspiCameraVidActivity a = open(RaspiCameraVidActivity.class);
        assertFalse(pick(a, 0, 1, "Stop the video"));
        assertTrue(pick(a, 0, 0, "Video with Timer"));
        next(a, 1);
        // Frame rate index 3 appears as "-fps 25", after one Next click past the first option
        // group.
        option(a, R.string.option_spinner_vid_framerate, 3);
        String out = exec(a);
        assertTrue(out, out.contains("video.h264 -t 10000 -w 1280 -h 720 -fps 25 -b 10000000 -rot 0 -f -op 255"));
    }

    @Test
    public void timeLapseAvconvTakesOnlyFrameRate() throws Exception {
        RaspiCameraTimeLapseActivity a = open(RaspiCameraTimeLapseActivity.class);
        assertTrue(pick(a, 0, 3, "Start avconv: make ~/timelapse.mp4"));
        // The avconv command shows the frame rate but not the time-lapse interval; index 3 yields
        // "-r 25".
        assertTrue(shown(a, R.string.option_spinner_timelapse_framerate));
        assertFalse(shown(a, R.string.option_spinner_timelapse_tl));
        option(a, R.string.option_spinner_timelapse_framerate, 3);
        String out = exec(a);
        assertTrue(out, out.contains("ran: avconv -y -r 25 -i "));
    }

    @Test
    public void picamApacheStartTakesTimelapseOptions() throws Exception {
        RaspiCameraApacheActivity a = open(RaspiCameraApacheActivity.class);
        assertFalse(pick(a, 0, 2, "Stop the web camera"));
        assertTrue(pick(a, 0, 0, "Start the web camera"));
        // Interval index 2 becomes "-tl 5000" within the raspistill line that writes into the web
        // folder.
        option(a, R.string.option_spinner_apache_tl, 2);
        String out = exec(a);
        assertTrue(out, out.contains("raspistill -o /var/www/html/cam.jpg -tl 5000 -t 600000 -w 640 -h 480 -rot 0"));
    }

    @Test
    public void senseHatScriptTakesSevenOptions() throws Exception {
        RaspiSenseHatActivity a = open(RaspiSenseHatActivity.class);
        assertFalse(pick(a, 1, 0, "Sensor values"));
        assertTrue(pick(a, 0, 1, "Scroll the time"));
        // The job name "time" is followed by seven option values; only loops is changed, and the
        // others come from default selections.
        option(a, R.string.option_spinner_sense_hat_loops, 2);
        assertTrue(exec(a).contains("ran: python3 sense_hat_show.py time fg 3 255 0 0.1 white black"));
    }

    @Test
    public void codeBugScriptTakesJobLoopsSpeed() throws Exception {
        RaspiCodeBugActivity a = open(RaspiCodeBugActivity.class);
        assertFalse(pick(a, 2, 0, "Install codebug_tether (USB)"));
        assertTrue(pick(a, 0, 0, "Scroll the IP address"));
        // Speed index 0 appears as 0.2, the last argument after job ip, fg and loops 1.
        option(a, R.string.option_spinner_codebug_speed, 0);
        assertTrue(exec(a).contains("ran: python3 codebug_show.py ip fg 1 0.2"));
    }

    @Test
    public void piFaceFunScriptTakesBoardLedsTimesLoopsJob() throws Exception {
        RaspiPiFaceFunActivity a = open(RaspiPiFaceFunActivity.class);
        assertFalse(pick(a, 1, 0, "Enable SPI"));
        assertTrue(pick(a, 0, 0, "Running light"));
        next(a, 1);
        // After one Next click, the off-LED option at index 1 feeds into the chase arguments shown
        // in the expected line.
        option(a, R.string.option_spinner_piface_fun_num_off_leds, 1);
        assertTrue(exec(a).contains("ran: python3 piface_fun.py chase 0 0 2 0.5 0.5 1 fg"));
    }

    @Test
    public void piFaceRemoteControlPresetSetsOutputs() throws Exception {
        RaspiPiFaceRemoteControlActivity a = open(RaspiPiFaceRemoteControlActivity.class);
        // A preset acts once and snaps back to entry 0; All On sets every box, and unchecking box
        // 2 leaves "0 1 1 0 1 1 1 1 1": board 0, then eight outputs with the third off.
        option(a, R.string.option_spinner_piface_digital_presets, 1); // All On
        assertEquals(0, spinner(a, R.string.option_spinner_piface_digital_presets).getSelectedItemPosition());
        a.checkBoxes[2].setChecked(false);
        assertTrue(exec(a).contains("ran: python3 piface_outputs.py 0 1 1 0 1 1 1 1 1"));
    }

    @Test
    public void relayPlusPresetSetsRelays() throws Exception {
        RaspiPiFaceRelayPlusActivity a = open(RaspiPiFaceRelayPlusActivity.class);
        // Invert flips every box, so with box 0 checked first, the line reads board 0, relay 0
        // off, and the other seven on.
        a.checkBoxes[0].setChecked(true);
        option(a, R.string.option_spinner_piface_relay_plus_presets, 3); // invert
        assertTrue(exec(a).contains("ran: python3 piface_relay_plus.py 0 0 1 1 1 1 1 1 1"));
    }

    @Test
    public void relayPlusBoardFollowsSettingAndOtherPiFaceScreensStay() throws Exception {
        RaspiPiFaceRelayPlusActivity a = open(RaspiPiFaceRelayPlusActivity.class);
        // The CAD screen stays open to show that a Relay Plus setting change leaves other PiFace
        // screens running.
        RaspiPiFaceCadActivity cad = Robolectric.buildActivity(RaspiPiFaceCadActivity.class).setup().get(); // open too, no Relay Plus board
        PurchaseRights.setAllowAll(true); // board 1 is past the free board 0
        try {
            // Changing the shared preference while the screen is open must move its board spinner
            // to 1 and put board 1 first in the script arguments.
            PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_key_piface_relay_plus_id", "1").commit();
            idle();
            assertEquals(1, spinner(a, R.string.option_spinner_piface_relay_plus_id).getSelectedItemPosition());
            assertTrue(exec(a).contains("ran: python3 piface_relay_plus.py 1 "));
            assertFalse(cad.isFinishing());
        } finally {
            // allowAll is a static right, so it is turned back off even when an assert fails.
            PurchaseRights.setAllowAll(false);
        }
    }

    @Test
    public void valuePastFreeLimitShowsDonateDialogAndFallsBack() throws Exception {
        RaspiLogFilesActivity a = open(RaspiLogFilesActivity.class);
        pick(a, 0, 0, "tail");
        // Lines index 6 (1000) needs a paid right, so the donate dialog shows and the spinner
        // falls back to index 4; Exec then runs with the 200 lines of that index on the default
        // log.
        option(a, R.string.option_spinner_tail_lines, 6); // 1000, past the free 200
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(4, spinner(a, R.string.option_spinner_tail_lines).getSelectedItemPosition());
        assertFalse(PurchaseRights.isOwned(0));
        assertTrue(exec(a).contains("ran: tail -n 200 /var/log/syslog"));
    }
}
