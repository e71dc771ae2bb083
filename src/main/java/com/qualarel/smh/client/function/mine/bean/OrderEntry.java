/*
 * Turns a JSON order reply into one flat list of display rows, so a single list can show orders
 * without nesting. parseEntries and the subclass's parser both run flatten. flatten gets every row
 * from newEntry, which stamps the order-wide values, and then fills the fields of that row's kind.
 * A JSON error ends the walk early and keeps the rows built so far. A row type that cannot be
 * constructed makes the call throw.
 */
package com.qualarel.smh.client.function.mine.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a flat order list. An order of the reply's "data" array becomes a head (kind 0:
 * supplier name and status), one product line per entry of its "goods" (kind 1) and a footer (kind
 * 2: total, delivery mode, process state, phone numbers). Every row carries the order's id and
 * status; absent values read as "".
 */
public class OrderEntry {

    private int kind;
    private String id = "";
    /**
     * The order's own status, copied onto every row of that order; the separate status field holds
     * a product line's own value.
     */
    private String orderStatus = "";
    private String supplierName = "";
    private String name = "";
    private String specifications = "";
    private String nums = "";
    private String img = "";
    private String price = "";
    private String status = "";
    private String orderTotal = "";
    private String isDelivery = "";
    private String aid = "";
    private String payStatus = "";
    private String tel = "";
    private String mobile = "";

    public static List<OrderEntry> parseEntries(String wholeJson) {
        return flatten(wholeJson, OrderEntry.class);
    }

    /** Builds the rows of every order in the reply's "data" array, as instances of type. */
    protected static <T extends OrderEntry> List<T> flatten(String wholeJson, Class<T> type) {
        // Example: one order with two goods yields four rows, kinds 0, 1, 1, 2, in that order.
        List<T> entries = new ArrayList<>();
        try {
            // Without a "data" array, orders is null and the loop guard returns an empty list.
            JSONArray orders = new JSONObject(wholeJson).optJSONArray("data");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                T head = newEntry(type, order, 0);
                // Private fields of OrderEntry cannot be reached through the type variable T, so
                // the same object is viewed as OrderEntry to write them.
                OrderEntry h = head;
                h.supplierName = order.optString("suppliername");
                // The head is added before its goods are read, so a failure in the goods loop
                // leaves the head and any earlier lines in the result without a footer.
                entries.add(head);
                JSONArray goods = order.optJSONArray("goods");
                for (int j = 0; goods != null && j < goods.length(); j++) {
                    JSONObject g = goods.getJSONObject(j);
                    T row = newEntry(type, order, 1);
                    OrderEntry line = row;
                    line.name = g.optString("name");
                    line.specifications = g.optString("specifications");
                    // optString yields the text of any value, so a numeric nums of 3 reads as "3".
                    line.nums = g.optString("nums");
                    line.img = g.optString("img");
                    line.price = g.optString("price");
                    line.status = g.optString("status");
                    entries.add(row);
                }
                T last = newEntry(type, order, 2);
                OrderEntry foot = last;
                foot.orderTotal = order.optString("order_total");
                foot.isDelivery = order.optString("is_delivery");
                foot.payStatus = order.optString("pay_status");
                foot.tel = order.optString("supplier_tel");
                foot.mobile = order.optString("supplier_mobile");
                entries.add(last);
            }
        } catch (JSONException e) {
            // Reached on unparsable text, or on a data or goods element that is not an object; the
            // rows built before it are returned.
            e.printStackTrace();
        }
        return entries;
    }

    private static <T extends OrderEntry> T newEntry(Class<T> type, JSONObject order, int kind) {
        T created;
        try {
            created = type.newInstance();
        } catch (Exception e) {
            // Unchecked, so the JSONException handler in flatten does not catch it: a subclass
            // without an accessible no-argument constructor makes the parse throw.
            throw new IllegalStateException(e);
        }
        OrderEntry entry = created;
        entry.kind = kind;
        entry.id = order.optString("id");
        entry.orderStatus = order.optString("status");
        entry.aid = order.optString("aid");
        return created;
    }

    public int getKind() {
        return kind;
    }

    public String getId() {
        return id;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Changes this row only; the head, lines and footer of the same order keep their own copies.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getName() {
        return name;
    }

    public String getSpecifications() {
        return specifications;
    }

    public String getNums() {
        return nums;
    }

    public String getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getIsDelivery() {
        return isDelivery;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getTel() {
        return tel;
    }

    public String getMobile() {
        return mobile;
    }
}
