package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the support library's NavUtils (served only as an AAR): Up navigation through
 * the framework's parent-activity calls.
 */
public final class NavUtils {
    private NavUtils() {
    }

    public static void navigateUpFromSameTask(Activity activity) {
        Intent upIntent = activity.getParentActivityIntent();
        if (upIntent == null) {
            throw new IllegalArgumentException("Activity " + activity.getClass().getSimpleName()
                    + " does not have a parent activity name specified.");
        }
        activity.navigateUpTo(upIntent);
    }
}
