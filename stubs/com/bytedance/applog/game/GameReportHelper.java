/*
 * Each event becomes a fixed name and a JSON object handed to AppLog.onEventV3, which drops it
 * before init.
 */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Ocean Engine's (ByteDance AppLog's) game events: each goes to AppLog with its values. */
public class GameReportHelper {
    public static void onEventPurchase(String currencyType, String currencyAmount, String itemName, int itemNumber,
                                       String orderId, String paymentChannel, boolean isConsumption, int inAppPrice) {
        try {
            AppLog.onEventV3("purchase", new JSONObject().put("currency_type", currencyType)
                    .put("currency_amount", currencyAmount).put("item_name", itemName).put("item_number", itemNumber)
                    .put("order_id", orderId).put("payment_channel", paymentChannel)
                    .put("is_consumption", isConsumption).put("in_app_price", inAppPrice));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        try {
            AppLog.onEventV3("register", new JSONObject().put("method", method).put("is_success", isSuccess));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
