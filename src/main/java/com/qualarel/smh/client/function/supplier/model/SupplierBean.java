/*
 * Turns a JSON reply whose "data" member is an array into a list of suppliers. Each supplier
 * carries its own list of goods, read from a nested "goods" array. parseList builds all the beans
 * in one pass, and the nested Goods class holds one goods entry. Counts, sales and prices are kept
 * as the strings received.
 */
package com.qualarel.smh.client.function.supplier.model;

import com.qualarel.smh.client.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierBean {

    private String id;
    private String name;
    private String logo;
    private String counts;
    private String sales;
    private List<Goods> goods;

    /**
     * Walks "data" in order and appends a supplier only after all its goods are read. A
     * JSONException midway therefore returns the suppliers finished so far and drops the one in
     * progress. Example: if the third item's "goods" fails, the list holds two beans.
     */
    public static List<SupplierBean> parseList(String json) {
        List<SupplierBean> datas = new ArrayList<>();
        try {
            JsonHelper jsonHelper = new JsonHelper(new JSONObject(json));
            JSONArray data = jsonHelper.getJsonArray("data");
            for (int i = 0; i < data.length(); i++) {
                // getJSONObject throws for an element that is not an object, and that ends the
                // whole loop, not just this item.
                JsonHelper item = new JsonHelper(data.getJSONObject(i));
                SupplierBean bean = new SupplierBean();
                bean.setId(item.getString(""));
                bean.setName(item.getString("suppliername"));
                bean.setLogo(item.getString("logo"));
                bean.setCounts(item.getString("counts"));
                bean.setSales(item.getString("sales"));
                JSONArray goodsJSON = item.getJsonArray("goods");
                // A new list is made for each supplier, so goods never carry over between beans.
                List<Goods> goodses = new ArrayList<>();
                for (int k = 0; k < goodsJSON.length(); k++) {
                    JsonHelper g = new JsonHelper(goodsJSON.getJSONObject(k));
                    Goods good = new Goods();
                    good.setId(g.getString(""));
                    good.setName(g.getString("name"));
                    good.setPrice(g.getString("price"));
                    good.setImage(g.getString("image"));
                    good.setSales(g.getString("sales"));
                    goodses.add(good);
                }
                bean.setGoods(goodses);
                datas.add(bean);
            }
        } catch (JSONException e) {
            // Printed only, not rethrown. Malformed JSON text gives an empty list.
            e.printStackTrace();
        }
        return datas;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    /**
     * One entry from a supplier's "goods" array. Its sales value can be set but not read back
     * here.
     */
    public static class Goods {

        private String id;
        private String name;
        private String price;
        private String image;
        private String sales;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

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

        public void setSales(String sales) {
            this.sales = sales;
        }
    }
}
