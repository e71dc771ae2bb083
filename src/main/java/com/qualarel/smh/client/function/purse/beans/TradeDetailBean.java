/*
 * Models one trade record as six strings and builds lists of them from JSON. parseList walks a
 * JSONArray and calls parse on each element. parse copies each field through JsonHelper without
 * converting it, so amounts and times stay in the text form the server sent. These lists become
 * the log of PersonPurseRecordBean.
 */
package com.qualarel.smh.client.function.purse.beans;

import com.qualarel.smh.client.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易明细的实体类
 */
public class TradeDetailBean {
    private String id;// 交易明细ID
    private String serial;//订单编号
    private String note;// 说明
    private String addtime;// 交易时间
    private String type;//类型
    private String amount;//金额

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    @Override
    public String toString() {
        return "PersonPurseLogBean [id=" + id + "" + serial + ", note=" + note + ", addtime=" + addtime + ", type=" + type + ", amount=" + amount + "]";
    }

    /**
     * The array must be non-null; a null array throws NullPointerException at the first length
     * call.
     */
    public static List<TradeDetailBean> parseList(JSONArray array) {
        List<TradeDetailBean> logs = new ArrayList<TradeDetailBean>();
        for (int i = 0; i < array.length(); i++) {
            // The try sits inside the loop, so a bad element is skipped instead of ending the
            // whole list. For example, with three elements where the second is a number rather
            // than an object, the result holds two beans in their original order.
            try {
                logs.add(parse(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty array gives an empty list, not null.
        return logs;
    }

    /**
     * Returns a new bean for each object. Nothing here can throw JSONException, which is why only
     * parseList catches it.
     */
    public static TradeDetailBean parse(JSONObject jo) {
        JsonHelper helper = new JsonHelper(jo);
        TradeDetailBean ppl = new TradeDetailBean();
        ppl.setId(helper.getString(""));
        ppl.setAddtime(helper.getString("addtime"));
        ppl.setSerial(helper.getString(""));
        ppl.setNote(helper.getString("note"));
        ppl.setType(helper.getString("type"));
        ppl.setAmount(helper.getString("amount"));
        return ppl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
