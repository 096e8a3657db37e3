/*
 * Robolectric runner that loads org.apache.sshd and stubs.raspi classes from the ordinary class
 * path instead of its instrumenting loader. The SSH server used by the tests therefore runs as
 * plain JVM code next to the sandboxed app.
 */
package info.zendevio.android.raspi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric with the SSH server of the Pi stand-in loaded outside the sandbox. */
public class PiTestRunner extends RobolectricTestRunner {
    public PiTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's default configuration for this method and only adds the two
        // exclusions, so every other package stays instrumented.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.sshd").doNotAcquirePackage("stubs.raspi").build();
    }
}
