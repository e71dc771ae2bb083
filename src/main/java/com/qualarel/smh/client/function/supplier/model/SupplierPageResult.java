/*
 * Parses a supplier home-page reply from its "data" object into two parts. An "info" object
 * becomes a SupplierHomeInfo, and a "goods" array becomes SupplierItem entries. parse attaches the
 * info before reading any goods, so a failure in the goods array still leaves the info set. The
 * two nested classes are plain holders, and a few of their fields have setters only.
 */
package com.qualarel.smh.client.function.supplier.model;

import com.qualarel.smh.client.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierPageResult {

    private SupplierHomeInfo info;
    private List<SupplierItem> goods;

    /**
     * Always returns a result object. Parts not reached before a JSONException stay null. For
     * example, if reading "goods" throws, getInfo() is filled while getGoods() returns null.
     */
    public static SupplierPageResult parse(String jsonStr) {
        SupplierPageResult result = new SupplierPageResult();
        try {
            JsonHelper json = new JsonHelper(new JSONObject(jsonStr));
            JsonHelper data = new JsonHelper(json.getJsonObject("data"));
            SupplierHomeInfo info = new SupplierHomeInfo();
            JsonHelper infoJSON = new JsonHelper(data.getJsonObject("info"));
            info.setId(infoJSON.getString(""));
            info.setUserId(infoJSON.getString("userid"));
            info.setUsername(infoJSON.getString("username"));
            info.setSupplierName(infoJSON.getString("suppliername"));
            JSONArray mobileJSON = infoJSON.getJsonArray("mobile");
            List<String> mobiles = new ArrayList<>();
            // The mobile numbers keep the array order, and an empty array gives an empty list.
            for (int i = 0; i < mobileJSON.length(); i++) {
                mobiles.add(mobileJSON.getString(i));
            }
            info.setMobiles(mobiles);
            info.setImage(infoJSON.getString("image"));
            info.setStoreStatus(infoJSON.getString("store_status"));
            info.setStatus(infoJSON.getString("status"));
            info.setRemark(infoJSON.getString(""));
            // The info is attached here, before the goods loop, so a later failure does not lose
            // it.
            result.setInfo(info);

            List<SupplierItem> supplierItems = new ArrayList<>();
            JSONArray goodsJSON = data.getJsonArray("goods");
            for (int i = 0; i < goodsJSON.length(); i++) {
                SupplierItem item = new SupplierItem();
                JsonHelper g = new JsonHelper(goodsJSON.getJSONObject(i));
                item.setId(g.getString(""));
                item.setName(g.getString("name"));
                item.setPrice(g.getString("price"));
                item.setFace(g.getString("face"));
                supplierItems.add(item);
            }
            // Set only after every item is read, so goods is either complete or null, never
            // partial.
            result.setGoods(supplierItems);
        } catch (JSONException e) {
            // Printed only. The caller receives whatever parts were attached before the error.
            e.printStackTrace();
        }
        return result;
    }

    public SupplierHomeInfo getInfo() {
        return info;
    }

    public void setInfo(SupplierHomeInfo info) {
        this.info = info;
    }

    public List<SupplierItem> getGoods() {
        return goods;
    }

    public void setGoods(List<SupplierItem> goods) {
        this.goods = goods;
    }

    /**
     * One entry from the "goods" array. face is read from the key of the same name.
     */
    public static class SupplierItem {

        private String id;
        private String name;
        private String price;
        private String face;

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

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }
    }

    /**
     * Seller profile read from the "info" object. userId, username and remark can be set but not
     * read back here.
     */
    public static class SupplierHomeInfo {

        private String id;
        private String userId;
        private String username;
        private String supplierName;
        private List<String> mobiles;
        private String image;
        private String storeStatus;
        private String status;
        private String remark;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSupplierName() {
            return supplierName;
        }

        public void setSupplierName(String supplierName) {
            this.supplierName = supplierName;
        }

        public List<String> getMobiles() {
            return mobiles;
        }

        public void setMobiles(List<String> mobiles) {
            this.mobiles = mobiles;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getStoreStatus() {
            return storeStatus;
        }

        public void setStoreStatus(String storeStatus) {
            this.storeStatus = storeStatus;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
