/*
 * Parses one purchase JSON string in the constructor and keeps the raw text for toString().
 * productId, orderId and developerPayload are read with optString, so a missing field becomes an
 * empty string rather than an error. Malformed JSON throws JSONException out of the constructor.
 */
package info.zendevio.android.raspi.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    String itemType;
    String json;
    String sku;
    String orderId;
    String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        json = jsonPurchaseInfo;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        orderId = o.optString("orderId");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + json;
    }
}
