/*
 * Holds the product details and purchases known so far, each in a map keyed by product id. Adding
 * an entry whose id is already present replaces the old one. Looking up an unknown id returns
 * null.
 */
package info.zendevio.android.raspi.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The product details and purchases known for the products asked for.
 */
public class Inventory {
    Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    /**
     * Keyed by Purchase.getSku(), which is the productId field parsed from the purchase JSON.
     */
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public void addSkuDetails(SkuDetails d) {
        skuMap.put(d.getProductId(), d);
    }

    public void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
