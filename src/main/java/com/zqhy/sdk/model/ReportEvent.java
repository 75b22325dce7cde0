/*
 * Maps one event JSON string onto an event type, an optional purchase and an optional price, using
 * opt lookups so missing keys never throw: getPurchase and its price can each be null, while
 * absent strings come back as "".
 */
package com.zqhy.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game event as JSON, for example
 * {"event_type":"pay","purchase":{"price":{"amount":"6.00","pay_way":"alipay"}}}.
 * Register and login events carry event_type alone.
 */
public class ReportEvent {
    private String eventType;
    private ReportEventPurchase purchase;

    /**
     * Returns null when the JSON does not parse.
     */
    public static ReportEvent parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            ReportEvent event = new ReportEvent();
            // A JSON null under event_type gives the text "null" here, not a Java null.
            event.eventType = object.optString("event_type");
            JSONObject purchase = object.optJSONObject("purchase");
            if (purchase != null) {
                event.purchase = new ReportEventPurchase();
                JSONObject price = purchase.optJSONObject("price");
                if (price != null) {
                    // amount stays raw text, such as "6.00" or "free"; nothing here checks that it
                    // is a number.
                    event.purchase.price = new ReportEventPrice(price.optString("amount"), price.optString("pay_way"));
                }
            }
            return event;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getEventType() {
        return eventType;
    }

    public ReportEventPurchase getPurchase() {
        return purchase;
    }

    public static class ReportEventPurchase {
        public ReportEventPrice price;
    }

    public static class ReportEventPrice {
        private final String amount;
        private final String payWay;

        ReportEventPrice(String amount, String payWay) {
            this.amount = amount;
            this.payWay = payWay;
        }

        public String getAmount() {
            return amount;
        }

        public String getPayWay() {
            return payWay;
        }
    }
}
