/*
 * parseDetail copies the fields of a reply's data object into one OrderDetail and its goods array
 * into Product entries. Every String field starts as "" and optString gives "" for a missing key.
 * Many getters come in pairs returning one field, such as getOrderNo and getOrderNum, so changing
 * how a field is parsed changes both names. A JSON error part-way through keeps the values already
 * copied.
 */
package com.qualarel.smh.client.function.mine.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order as orderDetail answers it ("data"), with its products. The buyer's screen and the
 * supplier's screen read the same values under different getter names; absent values read as "".
 */
public class OrderDetail {

    private String id = "";
    private String orderNo = "";
    private String status = "";
    private String isDelivery = "";
    private String aid = "";
    private String payState = "";
    private String supplierId = "";
    private String supplierName = "";
    private String supplierTel = "";
    private String supplierMobile = "";
    private String nickname = "";
    private String mobile = "";
    private String province = "";
    private String city = "";
    private String area = "";
    private String address = "";
    private String createTime = "";
    private String sendTime = "";
    private String count = "";
    private String orderTotal = "";
    private String freight = "";
    private String creditAccount = "";
    private String postscript = "";
    private List<Product> products = new ArrayList<>();

    public static OrderDetail parseDetail(String wholeJson) {
        OrderDetail detail = new OrderDetail();
        try {
            // Without a data object the all-empty detail is returned; callers see it as an order
            // whose fields are all "".
            JSONObject data = new JSONObject(wholeJson).optJSONObject("data");
            if (data == null) {
                return detail;
            }
            detail.id = data.optString("id");
            detail.orderNo = data.optString("order_no");
            detail.status = data.optString("status");
            detail.isDelivery = data.optString("is_delivery");
            detail.aid = data.optString("aid");
            // JSON keys and field names differ in several places, such as pay_status, suppliername
            // and addtime, so these lines are the only link between them.
            detail.payState = data.optString("pay_status");
            detail.supplierId = data.optString("supplier_id");
            detail.supplierName = data.optString("suppliername");
            detail.supplierTel = data.optString("supplier_tel");
            detail.supplierMobile = data.optString("supplier_mobile");
            detail.nickname = data.optString("nickname");
            detail.mobile = data.optString("mobile");
            detail.province = data.optString("province");
            detail.city = data.optString("city");
            detail.area = data.optString("area");
            detail.address = data.optString("address");
            detail.createTime = data.optString("addtime");
            detail.sendTime = data.optString("send_time");
            detail.count = data.optString("count");
            detail.orderTotal = data.optString("order_total");
            detail.freight = data.optString("freight");
            detail.creditAccount = data.optString("credit_account");
            detail.postscript = data.optString("postscript");
            JSONArray goods = data.optJSONArray("goods");
            // Products keep the array's order; a missing goods array leaves the list empty, and a
            // non-object element throws JSONException, keeping the products read before it.
            for (int i = 0; goods != null && i < goods.length(); i++) {
                JSONObject g = goods.getJSONObject(i);
                Product product = new Product();
                product.productId = g.optString("goods_id");
                product.name = g.optString("name");
                product.specifications = g.optString("specifications");
                product.nums = g.optString("nums");
                product.img = g.optString("img");
                product.price = g.optString("price");
                product.status = g.optString("status");
                detail.products.add(product);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detail;
    }

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Same field as getOrderNo.
     */
    public String getOrderNum() {
        return orderNo;
    }

    public String getOrderStatus() {
        return status;
    }

    public String getStatus() {
        return status;
    }

    public String getIsDelivery() {
        return isDelivery;
    }

    public String getAid() {
        return aid;
    }

    /**
     * Returns aid, the same field as getAid.
     */
    public String getProcessState() {
        return aid;
    }

    public String getPayState() {
        return payState;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    /**
     * Same field as getSupplierName.
     */
    public String getShopName() {
        return supplierName;
    }

    public String getSupplierTel() {
        return supplierTel;
    }

    public String getSupplierMobile() {
        return supplierMobile;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Shares the nickname field with getNickname.
     */
    public String getUserName() {
        return nickname;
    }

    public String getUserMobile() {
        return mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    /**
     * Returns area under a second name.
     */
    public String getDistrict() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Same addtime value as getCreateTime.
     */
    public String getOrderTime() {
        return createTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    /**
     * Same send_time value as getSendTime.
     */
    public String getDeliveryTime() {
        return sendTime;
    }

    public String getCount() {
        return count;
    }

    /**
     * Same count value as getGoodsNum's twin getCount.
     */
    public String getGoodsNum() {
        return count;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    /**
     * Same order_total value as getOrderTotal.
     */
    public String getTotal() {
        return orderTotal;
    }

    public String getFreight() {
        return freight;
    }

    public String getCreditAccount() {
        return creditAccount;
    }

    /**
     * Same field as getCreditAccount.
     */
    public String getCredit() {
        return creditAccount;
    }

    public String getPostscript() {
        return postscript;
    }

    /**
     * Returns the postscript field.
     */
    public String getMessage() {
        return postscript;
    }

    public List<Product> getItems() {
        return products;
    }

    /**
     * Same list as getItems, returned as held, so a caller's changes show through both getters.
     */
    public List<Product> getProducts() {
        return products;
    }

    /** One product line of the order. */
    public static class Product {

        /**
         * Product fields also start as "", and each has two getters except price.
         */
        private String productId = "";
        private String name = "";
        private String specifications = "";
        private String nums = "";
        private String img = "";
        private String price = "";
        private String status = "";

        public String getProductId() {
            return productId;
        }

        public String getGoodsId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return name;
        }

        public String getSpecifications() {
            return specifications;
        }

        /**
         * Returns specifications under a second name.
         */
        public String getType() {
            return specifications;
        }

        public String getNums() {
            return nums;
        }

        public String getNum() {
            return nums;
        }

        public String getImg() {
            return img;
        }

        public String getImage() {
            return img;
        }

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Returns the product's own status, not the order's.
         */
        public String getShelfState() {
            return status;
        }
    }
}
