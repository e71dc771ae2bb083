/*
 * Holds the summary of one goods item for list and grid screens and builds a list of them from a
 * JSON response. parseList reads the "data" array and turns each element into a bean with id,
 * supplier id, name, price and image as strings.
 */
package com.qualarel.smh.client.function.index.bean;

import com.qualarel.smh.client.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsItemBean {
    private String id;
    private String supplierId;
    private String name;
    private String price;
    private String image;

    /**
     * Never null: invalid JSON yields an empty list, and an error partway through keeps the items
     * parsed before it.
     */
    public static List<GoodsItemBean> parseList(String response) {
        List<GoodsItemBean> goods = new ArrayList<>();
        try {
            JSONArray array = new JsonHelper(new JSONObject(response)).getArray("data");
            for(int i = 0; i < array.length(); i++){
                GoodsItemBean bean = new GoodsItemBean();
                JsonHelper helper = new JsonHelper(array.getJSONObject(i));
                bean.setId(helper.getString("id"));
                // The supplier id comes from the short key sid.
                bean.setSupplierId(helper.getString("sid"));
                bean.setName(helper.getString("name"));
                bean.setPrice(helper.getString("price"));
                bean.setImage(helper.getString("image"));
                goods.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goods;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Raw price string; GoodsGridAdapter prefixes it with the currency sign and shows fallback
     * text when it is empty.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
