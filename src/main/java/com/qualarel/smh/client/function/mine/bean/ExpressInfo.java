/*
 * parseExpress builds an ExpressInfo from a whole JSON reply, copying three strings and the traces
 * array out of its data object. Fields start as empty strings and an empty list, so a missing data
 * object or malformed JSON still returns a usable object. Traces keep the order of the array.
 */
package com.qualarel.smh.client.function.mine.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order's delivery as deliverdetail answers it ("data"): payment name, express company, number
 * and the tracking steps, newest first.
 */
public class ExpressInfo {

    private String paymentName = "";
    private String expressName = "";
    private String deliveryCode = "";
    private List<Trace> traces = new ArrayList<>();

    public static ExpressInfo parseExpress(String wholeJson) {
        ExpressInfo info = new ExpressInfo();
        try {
            // optJSONObject gives null for a missing or non-object data, and the defaults are
            // returned.
            JSONObject data = new JSONObject(wholeJson).optJSONObject("data");
            if (data == null) {
                return info;
            }
            info.paymentName = data.optString("payment_name");
            info.expressName = data.optString("express_name");
            info.deliveryCode = data.optString("delivery_code");
            JSONArray list = data.optJSONArray("traces");
            // A missing traces array leaves the list empty; a non-object element throws
            // JSONException and ends parsing, keeping the traces read so far.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject t = list.getJSONObject(i);
                Trace trace = new Trace();
                trace.content = t.optString("content");
                trace.addTime = t.optString("addtime");
                info.traces.add(trace);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public String getExpressName() {
        return expressName;
    }

    public String getDeliveryCode() {
        return deliveryCode;
    }

    /**
     * Returns the same list the object holds, so a caller's changes to it change this object.
     */
    public List<Trace> getTraces() {
        return traces;
    }

    /** One tracking step. */
    public static class Trace {

        private String content = "";
        private String addTime = "";

        public String getContent() {
            return content;
        }

        public String getAddTime() {
            return addTime;
        }
    }
}
