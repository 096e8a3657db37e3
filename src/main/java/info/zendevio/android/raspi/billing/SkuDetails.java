/*
 * Holds one product's details parsed from a JSON string. Malformed JSON makes the constructor
 * throw JSONException, while optString yields an empty string for any key that is missing.
 */
package info.zendevio.android.raspi.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    String sku;
    String json;       
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        // sku holds the item type argument, not the product id. The raw JSON is kept for toString.
        sku = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
