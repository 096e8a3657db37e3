package info.zendevio.android.raspi;

import static info.zendevio.android.raspi.PiTestSupport.connect;
import static info.zendevio.android.raspi.PiTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.raspi.PiServer;

@RunWith(PiTestRunner.class)
public class SshCommandTest {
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

    @Test
    public void connectAndExecShowsOutput() throws Exception {
        ActivityController<RaspiLinuxActivity> c = Robolectric.buildActivity(RaspiLinuxActivity.class);
        PiTestSupport.storeHost(c.get(), pi);
        RaspiLinuxActivity a = c.setup().get();
        connect(a);
        a.commandSpinner.setSelection(0);
        a.onClickExec(null);
        TextView result = a.findViewById(R.id.raspi_ssh_command_result);
        waitFor("exec", () -> result.getText().toString().contains(a.getString(R.string.raspi_ssh_cammand_exec_emty_result)));
        System.out.println(result.getText());
        assertTrue(result.getText().length() > 0);
    }
}
