/*
 * Holds the full detail of one goods item and builds it from a JSON response. parseDetail reads
 * the "data" object and copies its scalar values as strings. It then builds three collections:
 * image paths from "images", OrderInfo records with nested ImageInfo lists from "arr", and a
 * sorted list of Temp entries with sorted ListBean items from the keyed "temp" object. The rating
 * is derived from the first image, and callers read the result through the getters.
 */
package com.qualarel.smh.client.function.index.bean;

import com.qualarel.smh.client.function.purchase.goods.ImageInfo;
import com.qualarel.smh.client.function.purchase.goods.KeyValue;
import com.qualarel.smh.client.function.purchase.goods.ListBean;
import com.qualarel.smh.client.function.purchase.goods.OrderInfo;
import com.qualarel.smh.client.function.purchase.goods.Temp;
import com.qualarel.smh.client.utils.ImageUtils;
import com.qualarel.smh.client.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every price, count and status is kept as the raw JSON string, so callers must parse numbers
 * themselves.
 */
public class GoodsDetailBean {
    private String name;
    private String brand;
    private String detail;
    /**
     * 商品实际售卖价格
     */
    private String price;
    /**
     * 商品原价
     */
    private String originalPrice;
    private String freeShip;
    private String shipPrice;
    private String shipPriceAdd;




    private String supplierName;
    private String userId;
    private String logo;
    private String mobile;
    private String supplierId;
    private String status;
    private String postageAdd;
    private String shipNum;
    private String storeNums;
    /**
     * 库存状态
     */
    private String storeStatus;

    /**
     * Read from check_status; toString leaves this field and rating out.
     */
    private String checkStatus;
    private String minPrice;
    private String maxPrice;
    private String tel;
    private String isSpecial;

    /**
     * Image paths in the order of the images array; the first one also sets rating.
     */
    private ArrayList<String> images;

    /**
     * Taken from ImageUtils.getRatio on the first image; it stays 0 when there are no images.
     */
    private float rating;

    /**
     * Built from the "arr" array in parseDetail.
     */
    private List<OrderInfo> arrs;
    /**
     * Built from the "temp" object and kept sorted.
     */
    private List<Temp> temps;

    /**
     * Always returns a bean, never null. Parsing runs top to bottom inside one try block, so a
     * JSONException leaves every field reached before it set and the rest at their defaults: null
     * strings and lists, and a rating of 0.
     */
    public static GoodsDetailBean parseDetail(String response) {
        GoodsDetailBean detail = new GoodsDetailBean();
        try {
            JsonHelper bodyHelper = new JsonHelper(new JSONObject(response));
            JsonHelper dataHelper = new JsonHelper(bodyHelper.getObject("data"));
            // Each setter takes the value under its snake_case key, for example original_price for
            // originalPrice and suppliername for supplierName.
            detail.setName(dataHelper.getString("name"));
            detail.setBrand(dataHelper.getString("brand"));
            detail.setDetail(dataHelper.getString("detail"));
            detail.setPrice(dataHelper.getString("price"));
            detail.setOriginalPrice(dataHelper.getString("original_price"));
            detail.setFreeShip(dataHelper.getString("free_ship"));
            detail.setShipPrice(dataHelper.getString("ship_price"));
            detail.setShipPriceAdd(dataHelper.getString("ship_price_add"));
            detail.setSupplierName(dataHelper.getString("suppliername"));
            detail.setUserId(dataHelper.getString("userid"));
            detail.setLogo(dataHelper.getString("logo"));
            detail.setMobile(dataHelper.getString("mobile"));
            detail.setSupplierId(dataHelper.getString("supplierid"));
            detail.setStatus(dataHelper.getString("status"));
            detail.setPostageAdd(dataHelper.getString("postage_add"));
            detail.setShipNum(dataHelper.getString("ship_num"));
            detail.setStoreNums(dataHelper.getString("store_nums"));
            detail.setStoreStatus(dataHelper.getString("store_status"));
            detail.setCheckStatus(dataHelper.getString("check_status"));
            detail.setMinPrice(dataHelper.getString("min_price"));
            detail.setMaxPrice(dataHelper.getString("max_price"));
            detail.setTel(dataHelper.getString("tel"));
            detail.setSpecial(dataHelper.getString("is_special"));


            // Each element of images is an object, and only its path value is kept.
            JSONArray listPicture = dataHelper.getArray("images");
            ArrayList<String> images = new ArrayList<>();
            // A missing or empty images array leaves an empty list, not null.
            if (null != listPicture && listPicture.length() > 0) {
                for (int i = 0; i < listPicture.length(); i++) {
                    images.add(new JsonHelper(listPicture.getJSONObject(i)).getString("path"));
                }
            }
            detail.setImages(images);
            // Only the first image's ratio feeds rating.
            if(images.size()>0){
                detail.setRating(ImageUtils.getRatio(images.get(0)));
            }

            List<OrderInfo> arrs = new ArrayList<>();
            // Each arr element becomes one OrderInfo whose items come from its own
            // specification_value array.
            JSONArray arrArr = dataHelper.getArray("arr");
            if (null != arrArr && arrArr.length() > 0) {
                for (int i = 0; i < arrArr.length(); i++) {
                    // The OrderInfo setters hold keys other than their names: product_id goes to
                    // setOrderNo, goods_id to setPayType, combineid to setRemark, store_num to
                    // setTotalPrice, price to setFreight, img to setCouponCode and specification
                    // to setStatus. These values come back out of the OrderInfo under those names.
                    OrderInfo info = new OrderInfo();
                    JsonHelper helper = new JsonHelper(arrArr.getJSONObject(i));
                    info.setOrderNo(helper.getString("product_id"));
                    info.setPayType(helper.getString("goods_id"));
                    info.setRemark(helper.getString("combineid"));
                    info.setTotalPrice(helper.getString("store_num"));
                    info.setFreight(helper.getString("price"));
                    info.setCouponCode(helper.getString("img"));
                    info.setStatus(helper.getString("specification"));

                    List<ImageInfo> items = new ArrayList<>();
                    JSONArray valueArr = helper.getArray("specification_value");
                    // A missing specification_value array gives the record an empty item list.
                    if(null != valueArr){
                        for(int j = 0; j < valueArr.length(); j++){
                            // The ImageInfo setters likewise hold other keys: sv_id as url,
                            // key_name as thumb, value_name as width and sid as height.
                            ImageInfo value = new ImageInfo();
                            JsonHelper valueHelper = new JsonHelper(valueArr.getJSONObject(j));
                            value.setUrl(valueHelper.getString("sv_id"));
                            value.setThumb(valueHelper.getString("key_name"));
                            value.setWidth(valueHelper.getString("value_name"));
                            value.setHeight(valueHelper.getString("sid"));
                            items.add(value);
                        }
                    }
                    info.setItems(items);
                    arrs.add(info);
                }
            }
            detail.setArrs(arrs);

            List<Temp> temps = new ArrayList<>();
            JSONObject tempsHelper = dataHelper.getObject("temp");
            // temp is a keyed object rather than an array, so its entries are found by iterating
            // its keys. Each key becomes a Temp whose value holds key_name and the items of its
            // nested list object.
            if(null != tempsHelper && tempsHelper.length() > 0){
                Iterator iterator = tempsHelper.keys();
                while (iterator.hasNext()){
                    Temp temp = new Temp();
                    // The key itself is kept on the Temp, since the JSON carries it only as the
                    // object key.
                    String key = (String) iterator.next();
                    temp.setKey(key);

                    // getJSONObject throws if the key's value is not an object, which ends the
                    // whole parse through the catch below.
                    JSONObject valueObject = tempsHelper.getJSONObject(key);
                    KeyValue value = new KeyValue();
                    if(null != valueObject) {
                        JsonHelper valueHelper = new JsonHelper(valueObject);
                        value.setKeyName(valueHelper.getString("key_name"));

                        JSONObject listObject = valueHelper.getObject("list");
                        // Without a list object, setItems is not called on the KeyValue.
                        if(null != listObject){
                            Iterator listIterator = listObject.keys();
                            List<ListBean> items = new ArrayList<>();
                            while (listIterator.hasNext()){
                                ListBean listBean = new ListBean();
                                String listKey = (String) listIterator.next();
                                // The helper wraps the whole list object, so getString(listKey)
                                // reads the value of the current key.
                                JsonHelper listHelper = new JsonHelper(listObject);
                                // Each list entry becomes one ListBean holding the entry's key and
                                // its string value.
                                listBean.setKey(listKey);
                                listBean.setValue(listHelper.getString(listKey));
                                items.add(listBean);
                            }
                            // Items are put in ListBean's natural ordering rather than the order
                            // in which the keys came.
                            Collections.sort(items);
                            value.setItems(items);
                        }
                    }

                    temp.setValue(value);
                    temps.add(temp);
                }
            // Sorting uses Temp's natural ordering and runs only when temp had entries; a missing
            // or empty temp still gives an empty list.
            Collections.sort(temps);
            }
            detail.setTemps(temps);

        } catch (JSONException e) {
            // The exception is logged and swallowed, so nothing tells the caller that parsing
            // stopped early.
            e.printStackTrace();
        }
        return detail;
    }

    @Override
    public String toString() {
        // Labels follow the JSON key names read in parseDetail rather than the field names.
        return "GoodsDetailBean{" +
                "name='" + name + '\'' +
                ", brand='" + brand + '\'' +
                ", detail='" + detail + '\'' +
                ", price='" + price + '\'' +
                ", original_price='" + originalPrice + '\'' +
                ", free_ship='" + freeShip + '\'' +
                ", ship_price='" + shipPrice + '\'' +
                ", ship_price_add='" + shipPriceAdd + '\'' +
                ", suppliername='" + supplierName + '\'' +
                ", userid='" + userId + '\'' +
                ", logo='" + logo + '\'' +
                ", mobile='" + mobile + '\'' +
                ", supplierid='" + supplierId + '\'' +
                ", status='" + status + '\'' +
                ", postage_add='" + postageAdd + '\'' +
                ", ship_num='" + shipNum + '\'' +
                ", store_nums='" + storeNums + '\'' +
                ", store_status='" + storeStatus + '\'' +
                ", min_price='" + minPrice + '\'' +
                ", max_price='" + maxPrice + '\'' +
                ", tel='" + tel + '\'' +
                ", is_special='" + isSpecial + '\'' +
                ", images=" + images +
                ", arrs=" + arrs +
                ", temps=" + temps +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getFreeShip() {
        return freeShip;
    }

    public void setFreeShip(String freeShip) {
        this.freeShip = freeShip;
    }

    public String getShipPrice() {
        return shipPrice;
    }

    public void setShipPrice(String shipPrice) {
        this.shipPrice = shipPrice;
    }

    public String getShipPriceAdd() {
        return shipPriceAdd;
    }

    public void setShipPriceAdd(String shipPriceAdd) {
        this.shipPriceAdd = shipPriceAdd;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPostageAdd() {
        return postageAdd;
    }

    public void setPostageAdd(String postageAdd) {
        this.postageAdd = postageAdd;
    }

    public String getShipNum() {
        return shipNum;
    }

    public void setShipNum(String shipNum) {
        this.shipNum = shipNum;
    }

    public String getStoreNums() {
        return storeNums;
    }

    public void setStoreNums(String storeNums) {
        this.storeNums = storeNums;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(String storeStatus) {
        this.storeStatus = storeStatus;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Stores into isSpecial; the setter name drops the "is" prefix.
     */
    public void setSpecial(String special) {
        isSpecial = special;
    }

    /**
     * Returns the same list built in parseDetail, so changes a caller makes show in the bean.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public List<OrderInfo> getArrs() {
        return arrs;
    }

    public void setArrs(List<OrderInfo> arrs) {
        this.arrs = arrs;
    }

    public List<Temp> getTemps() {
        return temps;
    }

    public void setTemps(List<Temp> temps) {
        this.temps = temps;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }


    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
