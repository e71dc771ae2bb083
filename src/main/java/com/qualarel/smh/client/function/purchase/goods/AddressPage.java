/*
 * Models the cart as three nested levels of Serializable holders: the page, its supplier groups
 * and each group's rows, plus CategoryItem for a row's chosen spec. The classes only store values,
 * and many accessors are second names for one field, so a value written under one name is read
 * back under another. Every list stays null until its setter runs and is kept by reference, not
 * copied. Serializing a page walks all nested rows, so the products, temps and product a row holds
 * must be serializable or null for it to succeed.
 */
package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;
import java.util.List;

/**
 * The purchase list (cart): title = total count, subtitle = total money, type = notice, and its
 * supplier groups as addresses.
 */
public class AddressPage implements Serializable {
    /**
     * Title, subtitle and type can only be written; no getter in this class returns them.
     */
    private String title;
    private String subtitle;
    private String type;
    /**
     * Null until setAddresses, so getAddresses on a fresh page returns null.
     */
    private List<AddressGroup> addresses;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<AddressGroup> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<AddressGroup> addresses) {
        this.addresses = addresses;
    }

    /**
     * One supplier's goods in the cart: name = businessname, tel = mid, region = brandid, street =
     * total count, remark = total money.
     */
    public static class AddressGroup implements Serializable {
        /**
         * Besides its goods, name and region are the group's only readable values; tel, street and
         * remark are write-only here.
         */
        private String name;
        private String tel;
        private String region;
        private String street;
        private String remark;
        /**
         * Null until setGoodsItems; the caller's list is stored itself, so later changes to it
         * show here.
         */
        private List<GoodsItem> goodsItems;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public List<GoodsItem> getGoodsItems() {
            return goodsItems;
        }

        public void setGoodsItems(List<GoodsItem> goodsItems) {
            this.goodsItems = goodsItems;
        }

        /**
         * A row of the cart list (item type 1 header, 0 goods, 2 "clear invalid goods"). The
         * screen fills it under one set of names and the adapter reads it under another: checked
         * = selected, deleteMode = enabled (edit mode), goodsId = title, productId = subtitle,
         * goodsName = imageUrl, img = thumbUrl, sellPrice = price, num = size, storeNums = stock,
         * purchaseNum = count (0: no limit), brandId = color (the group key), businessName =
         * weight, stockStatus = stock flag = code ("0": invalid), planType = note, temps =
         * tempList, products = categoryList, product = category. free: the count was changed
         * and not yet sent.
         */
        public static class GoodsItem implements Serializable {
            /**
             * Read by both getItemType and getSortOrder, so the two can never disagree;
             * setItemType is the only writer.
             */
            private int itemType;
            /**
             * One flag behind four names: setChecked and setSelected write it and isChecked and
             * isSelected read it, so setSelected(true) makes isChecked() true.
             */
            private boolean checked;
            /**
             * Written by setDeleteMode and setEnabled, read only as isEnabled; there is no
             * isDeleteMode.
             */
            private boolean deleteMode;
            /**
             * goodsId comes back only from getTitle and productId only from getSubtitle; neither
             * has a getter under its own name.
             */
            private String goodsId;
            private String productId;
            /**
             * Example: setGoodsName("Tea") makes getImageUrl() return "Tea", while the value given
             * to setImg returns from getThumbUrl.
             */
            private String goodsName;
            private String img;
            /**
             * originalPrice, quota, isSell, isPick, isDel, mid, sync and isNum have setters only;
             * this class never returns them.
             */
            private String originalPrice;
            /**
             * Primitive, so a row whose stock was never set reports 0 from getStock.
             */
            private int storeNums;
            private String quota;
            /**
             * A double, unlike the string originalPrice; getSellPrice and getPrice both return it,
             * and it reads 0.0 until set.
             */
            private double sellPrice;
            private String isSell;
            private String isPick;
            private String isDel;
            private String mid;
            private String businessName;
            private String brandId;
            /**
             * setNum and setSize both write it and getNum and getSize both read it: setSize(5)
             * followed by getNum() gives 5.
             */
            private int num;
            private String sync;
            private String isNum;
            /**
             * Returned by both getStockFlag and getCode, so either name sees the last
             * setStockStatus value.
             */
            private String stockStatus;
            /**
             * Read only through getCount, not through getNum: a row with num 3 and purchaseNum 10
             * gives getSize() 3 and getCount() 10.
             */
            private int purchaseNum;
            private String planType;
            /**
             * Both lists are held by reference as given and read back as getCategoryList and
             * getTempList; they stay null until set.
             */
            private List<OrderInfo> products;
            private List<Temp> temps;
            private CategoryItem product;
            /**
             * Starts false and changes only through setFree; setting num does not touch it.
             */
            private boolean free;

            public int getItemType() {
                return itemType;
            }

            public int getSortOrder() {
                return itemType;
            }

            public void setItemType(int itemType) {
                this.itemType = itemType;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public boolean isSelected() {
                return checked;
            }

            public void setSelected(boolean selected) {
                this.checked = selected;
            }

            public void setDeleteMode(boolean deleteMode) {
                this.deleteMode = deleteMode;
            }

            public boolean isEnabled() {
                return deleteMode;
            }

            public void setEnabled(boolean enabled) {
                this.deleteMode = enabled;
            }

            public void setGoodsId(String goodsId) {
                this.goodsId = goodsId;
            }

            public String getTitle() {
                return goodsId;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }

            public String getSubtitle() {
                return productId;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }

            public String getImageUrl() {
                return goodsName;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getThumbUrl() {
                return img;
            }

            public void setOriginalPrice(String originalPrice) {
                this.originalPrice = originalPrice;
            }

            public void setStoreNums(int storeNums) {
                this.storeNums = storeNums;
            }

            public int getStock() {
                return storeNums;
            }

            public void setQuota(String quota) {
                this.quota = quota;
            }

            public void setSellPrice(double sellPrice) {
                this.sellPrice = sellPrice;
            }

            public double getSellPrice() {
                return sellPrice;
            }

            public double getPrice() {
                return sellPrice;
            }

            public void setIsSell(String isSell) {
                this.isSell = isSell;
            }

            public void setIsPick(String isPick) {
                this.isPick = isPick;
            }

            public void setIsDel(String isDel) {
                this.isDel = isDel;
            }

            public void setMid(String mid) {
                this.mid = mid;
            }

            public void setBusinessName(String businessName) {
                this.businessName = businessName;
            }

            public String getWeight() {
                return businessName;
            }

            public void setBrandId(String brandId) {
                this.brandId = brandId;
            }

            public String getColor() {
                return brandId;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public int getNum() {
                return num;
            }

            public int getSize() {
                return num;
            }

            public void setSize(int size) {
                this.num = size;
            }

            public void setSync(String sync) {
                this.sync = sync;
            }

            public void setIsNum(String isNum) {
                this.isNum = isNum;
            }

            public void setStockStatus(String stockStatus) {
                this.stockStatus = stockStatus;
            }

            public String getStockFlag() {
                return stockStatus;
            }

            public String getCode() {
                return stockStatus;
            }

            public void setPurchaseNum(int purchaseNum) {
                this.purchaseNum = purchaseNum;
            }

            public int getCount() {
                return purchaseNum;
            }

            public void setPlanType(String planType) {
                this.planType = planType;
            }

            public String getNote() {
                return planType;
            }

            public void setProducts(List<OrderInfo> products) {
                this.products = products;
            }

            public List<OrderInfo> getCategoryList() {
                return products;
            }

            public void setTemps(List<Temp> temps) {
                this.temps = temps;
            }

            public List<Temp> getTempList() {
                return temps;
            }

            /**
             * Stored by reference, so getCategory returns the same object and changing it changes
             * this row's spec.
             */
            public void setProduct(CategoryItem product) {
                this.product = product;
            }

            public CategoryItem getCategory() {
                return product;
            }

            public boolean isFree() {
                return free;
            }

            public void setFree(boolean free) {
                this.free = free;
            }
        }
    }

    /**
     * The chosen spec combination of a cart goods ("product"): name = its specification text, and
     * the spec panel is opened with img, price and store_num read as id, spec ids and spec values.
     * The row id is kept apart.
     */
    public static class CategoryItem implements Serializable {
        /**
         * Written by setId and never read: getId returns img, so setId("7") then setImg("a.jpg")
         * makes getId() answer "a.jpg".
         */
        private String rowId;
        /**
         * goodsId and combineId can be set, but no getter in this class returns them.
         */
        private String goodsId;
        private String combineId;
        /**
         * Example: setStoreNum("12") and setPrice("5") make getSpecValues() "12" and getSpecIds()
         * "5", with no parsing.
         */
        private String storeNum;
        private String price;
        private String img;
        /**
         * Returned by getName, so the spec text is the item's only readable name.
         */
        private String specification;

        public void setId(String id) {
            this.rowId = id;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public void setCombineId(String combineId) {
            this.combineId = combineId;
        }

        public void setStoreNum(String storeNum) {
            this.storeNum = storeNum;
        }

        public String getSpecValues() {
            return storeNum;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSpecIds() {
            return price;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getId() {
            return img;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public String getName() {
            return specification;
        }
    }
}
