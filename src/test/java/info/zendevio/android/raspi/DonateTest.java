/*
 * Tests the donation screen and restored purchase rights. One test opens RaspiBillingActivity,
 * checks its product rows and clicks Donate, expecting a failure alert that leaves every product
 * unowned. The other test feeds an Inventory with two purchases to PurchaseRights.restorePurchases
 * and checks which rights follow. PurchaseRights keeps its state in static fields, so setUp clears
 * the app singletons and tearDown rewrites the boolean statics, keeping the tests independent of
 * their order.
 */
package info.zendevio.android.raspi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.zendevio.android.raspi.billing.Inventory;
import info.zendevio.android.raspi.billing.Purchase;
import info.zendevio.android.raspi.options.PurchaseRights;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The donate screen on the billing stand-in, and rights restored from an inventory. */
@RunWith(PiTestRunner.class)
public class DonateTest {

    @Before
    public void setUp() throws Exception {
        // Empties the app's static host list and registries, which Robolectric keeps between
        // tests.
        PiTestSupport.resetSingletons();
        // a device always has an id; this one is none of the test devices
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** Rights are process-wide statics: every test leaves the app unpaid. */
    @After
    public void tearDown() throws Exception {
        // Every boolean static goes back to false except donateNagEnabled, which is set true, so
        // the next test sees an unpaid app with the nag on; non-boolean fields are left untouched.
        for (Field f : PurchaseRights.class.getDeclaredFields()) {
            if (f.getType() == boolean.class) {
                f.setAccessible(true);
                f.setBoolean(null, f.getName().equals("donateNagEnabled"));
            }
        }
    }

    @Test
    public void productRowsAndUnpaidPurchase() {
        RaspiBillingActivity a = Robolectric.buildActivity(RaspiBillingActivity.class).setup().visible().get();
        assertEquals(0, a.donatedLayout.getChildCount());
        assertEquals(View.VISIBLE, a.productsLayout.getVisibility());
        // each product: a separator, then its row with the Donate button and its text
        assertEquals(2 * PurchaseRights.productCount(), a.productsLayout.getChildCount());
        // Children alternate separator, row, separator, row, so index 3 is the second product's
        // row: 0 separator, 1 first row, 2 separator, 3 second row.
        LinearLayout row = (LinearLayout) a.productsLayout.getChildAt(3);
        Button donate = (Button) row.getChildAt(0);
        assertEquals(a.getString(R.string.button_donate), donate.getText().toString());
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().startsWith("picam\n"));

        donate.performClick();
        // The Donate click ends in an alert whose message embeds the failing BillingResult's
        // toString(), which begins "BillingResult: ".
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.getMessage().toString(), dialog.getMessage().toString().startsWith("Purchase failed: BillingResult: "));
        assertEquals(View.VISIBLE, a.productsLayout.getVisibility());
        // A failed purchase must grant no product and leave the donate nag switched on.
        for (int i = 0; i < PurchaseRights.productCount(); i++) {
            assertFalse(PurchaseRights.isOwned(i));
        }
        assertTrue(PurchaseRights.shouldShowDonateNag());
    }

    @Test
    public void rightsFromInventoryWithPurchase() throws Exception {
        Inventory inventory = new Inventory();
        // Inventory keys these by the parsed productId, here donate_version1 and sense_hat;
        // orderId is parsed but plays no part in the lookup.
        inventory.addPurchase(new Purchase("inapp", "{\"productId\":\"donate_version1\",\"orderId\":\"1\"}"));
        inventory.addPurchase(new Purchase("inapp", "{\"productId\":\"sense_hat\",\"orderId\":\"2\"}"));
        PurchaseRights.restorePurchases(inventory);

        // Owned indices 0, 2 and 5 must all come from just these two purchases, while 1 and 6 stay
        // unowned and the nag turns off.
        assertTrue(PurchaseRights.isOwned(0));
        assertTrue(PurchaseRights.isOwned(2)); // the first donation also opens PiFace Digital
        assertTrue(PurchaseRights.isOwned(5));
        assertFalse(PurchaseRights.isOwned(1));
        assertFalse(PurchaseRights.isOwned(6));
        assertFalse(PurchaseRights.shouldShowDonateNag());
    }
}
