/*
 * Stand-in for the store's billing service (no store runs here). It answers SKU details from the
 * catalogue that whoever stands it up hands in, and a buy intent that opens the store's purchase
 * screen for the product. It never reports a purchase as paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StandInStore extends IInAppBillingService.Stub {

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final Map<String, String> prices;
    private final String currencyCode;

    /** prices: product id to its price as the store shows it, in currencyCode. */
    public StandInStore(Context context, Map<String, String> prices, String currencyCode) {
        this.context = context;
        this.prices = prices;
        this.currencyCode = currencyCode;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (!prices.containsKey(id)) {
                continue;
            }
            HashMap<String, String> sku = new HashMap<String, String>();
            sku.put("productId", id);
            sku.put("price", prices.get(id));
            sku.put("price_currency_code", currencyCode);
            details.add(new JSONObject(sku).toString());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent purchase = new Intent(ACTION_PURCHASE).putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }
}
