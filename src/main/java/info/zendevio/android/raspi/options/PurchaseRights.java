/*
 * Tracks which in-app products the user owns as static flags shared by the whole process, and
 * answers ownership checks by product code. The code is the row index into the products table, so
 * isOwned, getDonateStringRes, getProductId and isSubscription all depend on that row order.
 * restorePurchases sets the flags from a billing inventory. The ownership flags are only ever set
 * to true here, and allowAll overrides every ownership check.
 */
package info.zendevio.android.raspi.options;

import android.util.Log;

import info.zendevio.android.raspi.R;
import info.zendevio.android.raspi.billing.Inventory;

import java.util.ArrayList;
import java.util.List;

public class PurchaseRights
{
    /**
     * Starts true; only grantVersion1 clears it.
     */
    private static boolean donateNagEnabled = true;
    private static boolean premium;
    private static boolean allowAll;

    private static boolean version1Owned;
    private static boolean picamOwned;
    private static boolean pifaceDigitalOwned;
    private static boolean pifaceRelayPlusOwned;
    private static boolean pifaceCadOwned;
    private static boolean senseHatOwned;
    private static boolean codebugOwned;
    private static final String _USERPRODUCT_ = "inapp";
    private static final String _SUBS_ = "subs";
    /**
     * Each row is {product id, product type}. Every row is an in-app product, so isSubscription
     * returns false for all of them.
     */
    private static final String[][] products = new String[][]{
            {"donate_version1", _USERPRODUCT_},
            {"picam", _USERPRODUCT_},
            {"piface_digital", _USERPRODUCT_},
            {"piface_relay_plus", _USERPRODUCT_},
            {"piface_cad", _USERPRODUCT_},
            {"sense_hat", _USERPRODUCT_},
            {"codebug", _USERPRODUCT_}
    };

    /**
     * Rebuilt on every getProductIds call.
     */
    private static List<String> productIds;

    public static int productCount()
    {
        return products.length;
    }

    /**
     * An index outside 0..6 throws ArrayIndexOutOfBoundsException.
     */
    public static String getProductId(int index)
    {
        return products[index][0];
    }

    /**
     * Checks each row in table order and calls its grant method when the inventory holds that id.
     * A missing purchase only logs and leaves earlier grants in place, so a later restore with
     * fewer purchases revokes nothing.
     */
    public static void restorePurchases(final Inventory inventory)
    {
        Log.d("InAppBilling", "Setting Raspi-R rights.");

        final String version1Sku = products[0][0];
        if (inventory.hasPurchase(version1Sku))
        {
            Log.d("InAppBilling", version1Sku + ": Donated.");
            grantVersion1();
        }
        else
        {
            Log.d("InAppBilling", version1Sku + ": NOT purchased.");
        }

        final String picamSku = products[1][0];
        if (inventory.hasPurchase(picamSku))
        {
            Log.d("InAppBilling", picamSku + ": Donated.");
            grantPicam();
        }
        else
        {
            Log.d("InAppBilling", picamSku + ": NOT purchased.");
        }

        final String pifaceDigitalSku = products[2][0];
        if (inventory.hasPurchase(pifaceDigitalSku))
        {
            Log.d("InAppBilling", pifaceDigitalSku + ": Donated.");
            grantPifaceDigital();
        }
        else
        {
            Log.d("InAppBilling", pifaceDigitalSku + ": NOT purchased.");
        }

        final String pifaceRelayPlusSku = products[3][0];
        if (inventory.hasPurchase(pifaceRelayPlusSku))
        {
            Log.d("InAppBilling", pifaceRelayPlusSku + ": Donated.");
            grantPifaceRelayPlus();
        }
        else
        {
            Log.d("InAppBilling", pifaceRelayPlusSku + ": NOT purchased.");
        }

        final String pifaceCadSku = products[4][0];
        if (inventory.hasPurchase(pifaceCadSku))
        {
            Log.d("InAppBilling", pifaceCadSku + ": Donated.");
            grantPifaceCad();
        }
        else
        {
            Log.d("InAppBilling", pifaceCadSku + ": NOT purchased.");
        }

        final String senseHatSku = products[5][0];
        if (inventory.hasPurchase(senseHatSku))
        {
            Log.d("InAppBilling", senseHatSku + ": Donated.");
            grantSenseHat();
        }
        else
        {
            Log.d("InAppBilling", senseHatSku + ": NOT purchased.");
        }

        final String codebugSku = products[6][0];
        if (inventory.hasPurchase(codebugSku))
        {
            Log.d("InAppBilling", codebugSku + ": Donated.");
            grantCodebug();
        }
        else
        {
            Log.d("InAppBilling", codebugSku + ": NOT purchased.");
        }
    }

    public static void setAllowAll(boolean allowAll)
    {
        PurchaseRights.allowAll = allowAll;
    }

    /**
     * Returns a fresh list of the ids in table order and also stores it in the static field,
     * replacing the previous list.
     */
    public static List<String> getProductIds()
    {
        productIds = new ArrayList<>();

        for (int i = 0; i < products.length; i++)
        {
            productIds.add(products[i][0]);
        }
        return productIds;
    }

    /**
     * Throws for codes outside the table, like getProductId.
     */
    public static boolean isSubscription(int code)
    {
        return (products[code][1]).equals(_SUBS_);
    }

    public static boolean isAllowAll()
    {
        return allowAll;
    }

    /**
     * With allowAll set, every code counts as owned. Otherwise codes 0 to 6 map to the matching
     * flag and any other code returns false. For example, SpinnerOption passes its free limit 1,
     * so picamOwned decides whether that cap applies.
     */
    public static boolean isOwned(int code)
    {
        if (isAllowAll()) return true;

        switch (code)
        {
            case 0:
                return version1Owned;
            case 1:
                return picamOwned;
            case 2:
                return pifaceDigitalOwned;
            case 3:
                return pifaceRelayPlusOwned;
            case 4:
                return pifaceCadOwned;
            case 5:
                return senseHatOwned;
            case 6:
                return codebugOwned;
        }

        return false;
    }

    /**
     * Unknown codes fall back to the version1 donate string instead of failing.
     */
    public static int getDonateStringRes(int code)
    {
        switch (code)
        {
            case 0:
                return R.string.in_app_donate_version1;
            case 1:
                return R.string.in_app_donate_picam;
            case 2:
                return R.string.in_app_donate_piface_digital;
            case 3:
                return R.string.in_app_donate_piface_relay_plus;
            case 4:
                return R.string.in_app_donate_piface_cad;
            case 5:
                return R.string.in_app_donate_sense_hat;
            case 6:
                return R.string.in_app_donate_codebug;
        }

        return R.string.in_app_donate_version1;
    }

    public static boolean isPremium()
    {
        return premium;
    }

    /**
     * True until version1 is granted, and always false while allowAll is set.
     */
    public static boolean shouldShowDonateNag()
    {
        return donateNagEnabled && !isAllowAll();
    }

    /**
     * Besides version1, this sets pifaceDigitalOwned and clears the nag flag. As a result
     * isOwned(2) is true without the piface_digital product, and shouldShowDonateNag turns false.
     */
    private static void grantVersion1()
    {
        donateNagEnabled = false;
        version1Owned = true;
        pifaceDigitalOwned = true;
    }

    private static void grantPicam()
    {
        picamOwned = true;
    }

    private static void grantPifaceDigital()
    {
        pifaceDigitalOwned = true;
    }

    private static void grantPifaceRelayPlus()
    {
        pifaceRelayPlusOwned = true;
    }

    private static void grantPifaceCad()
    {
        pifaceCadOwned = true;
    }

    private static void grantSenseHat()
    {
        senseHatOwned = true;
    }

    private static void grantCodebug()
    {
        codebugOwned = true;
    }

}
