/*
 * Starts MainActivity with a launcher intent and prints its title, version, messages and top-level
 * options menu to standard output as a readable snapshot. It then asserts the version prefix, the
 * reset-to-defaults message and the presence of two menu entries.
 */
package info.zendevio.android.raspi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Starts the app as the launcher does and prints its start screen and options menu. */
@RunWith(PiTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsStartScreenAndMenu() {
        // Sends the same MAIN/LAUNCHER intent the home screen uses, so onCreate sees a real app
        // start.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        String version = ((TextView) activity.findViewById(R.id.main_version)).getText().toString();
        String messages = ((TextView) activity.findViewById(R.id.main_messages)).getText().toString();
        Menu menu = shadowOf(activity).getOptionsMenu();

        StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " ==\n" + version + "\n" + messages.trim() + "\n== menu ==\n");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items with a submenu get a trailing " >", so the printed menu shows which entries
            // open further choices.
            screen.append(item.getTitle()).append(item.hasSubMenu() ? " >" : "").append('\n');
        }
        System.out.println(screen);

        assertTrue(version.startsWith("1.0"));
        // On a fresh install, the reset-to-defaults text must be the whole message; trim() drops
        // the whitespace around it.
        assertEquals(activity.getString(R.string.reset_to_defaults_text), messages.trim());
        // The favorite entry must carry a submenu, while the preferences entry only has to exist.
        assertNotNull(menu.findItem(R.id.my_super_menu_favorite).getSubMenu());
        assertNotNull(menu.findItem(R.id.my_super_menu_item_preferences));
    }
}
