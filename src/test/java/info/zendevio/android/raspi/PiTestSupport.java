package info.zendevio.android.raspi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import info.zendevio.android.raspi.options.HostConfig;
import info.zendevio.android.raspi.options.HostConfigStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.raspi.PiServer;

/** Shared test steps: the Pi stand-in, a host entry for it, waiting for background tasks. */
public final class PiTestSupport {
    public static final String USER = "pi";
    public static final String PASSWORD = "raspberry";
    public static final String SUDO_PASSWORD = "sudo-secret";

    private PiTestSupport() {
    }

    /** Starts the Pi stand-in on a free port with a fresh home folder. */
    public static PiServer startPi() throws Exception {
        PiServer pi = new PiServer(USER, PASSWORD, SUDO_PASSWORD, Files.createTempDirectory("pi-home").toFile());
        pi.start(0);
        return pi;
    }

    /** The host entry a user would type for the stand-in. */
    public static HostConfig hostFor(PiServer pi) throws Exception {
        return new HostConfig("testpi", "127.0.0.1", USER, PASSWORD, SUDO_PASSWORD, "8080", String.valueOf(pi.getPort()), "");
    }

    /** Stores the host entry in the app's host list, as the host list screen does. */
    public static void storeHost(Activity activity, PiServer pi) throws Exception {
        HostConfigStore.getInstance(activity).addConfig(hostFor(pi));
    }

    /** Clicks Connect, as a user does, and waits until Exec is offered. */
    public static void connect(RaspiSshCheckActivity a) throws InterruptedException {
        a.onClickConnect(null);
        waitFor("connect", () -> a.selectedRaspi.getSession().isConnected() && a.execButton.isEnabled());
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The app keeps its host list, command catalogs and option groups in static singletons; Robolectric keeps
     * static fields between tests, so each test starts with them emptied.
     */
    @SuppressWarnings("unchecked")
    public static void resetSingletons() throws Exception {
        setStatic(HostConfigStore.class, "instance", null);
        ((List<HostConfig>) getStatic(HostConfigStore.class, "configs")).clear();
        ((List<String>) getStatic(HostConfigStore.class, "names")).clear();
        setStatic(info.zendevio.android.raspi.options.CommandGroupRegistry.class, "instance", null);
        setStatic(info.zendevio.android.raspi.options.OptionsRegistry.class, "instance", null);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The text of a file in the stand-in's home folder. */
    public static String readHome(PiServer pi, String name) throws Exception {
        return new String(Files.readAllBytes(new File(pi.getHome(), name).toPath()));
    }
}
