package info.zendevio.android.raspi;

import android.compat.Compatibility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * Robolectric turns every compatibility change on; a device turns SharedPreferences' null-key
 * callback on clear() on only for apps that target SDK 30 or later. This app targets 29.
 */
@Implements(value = Compatibility.class, isInAndroidSdk = false)
public class TargetSdkCompatibility extends ShadowCompatibility {
    private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

    @Implementation
    protected static boolean isChangeEnabled(long changeId) {
        if (changeId == CALLBACK_ON_CLEAR_CHANGE) {
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 29;
        }
        return ShadowCompatibility.isChangeEnabled(changeId);
    }
}
