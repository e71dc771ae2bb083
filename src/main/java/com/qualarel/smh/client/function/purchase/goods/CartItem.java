/*
 * A single row type serves every row of the order confirmation list: the int behind setQuantity
 * picks the row's kind, and getItemType reads that same number back. Many setters and getters are
 * second names for one field, so writing through any alias replaces what all the others see, and
 * one overloaded setter writes two different fields. Being Serializable, a row also writes the
 * ContactInfo and ShippingInfo it holds, which works only if those objects are serializable or
 * null.
 */
package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * A row of the order being confirmed. The quantity is the row's kind (0 address, 1 shop header,
 * 2 or 4 goods, 3 shop footer), and each kind uses its own slots, some under a second name:
 * <ul>
 * <li>address: address = contact info;</li>
 * <li>header: url = shop name;</li>
 * <li>goods: id, specificationId (the product id), brand, name, prices, status, faces, stock
 * (the max count), shipping rule (freeShip, shipNum, shipPrice, postageAdd, shipPriceAdd), num,
 * specification;</li>
 * <li>footer: title = the shop's mid, subtotal = total money, discountPrice = total count, image =
 * freight, shipping = credit, valid = offline pay selected, checkable = credit pay selected,
 * skuCode = credit amount, selected = offline pay enabled, price(double) = max credit, name =
 * remark = postscript (unit sets it too).</li>
 * </ul>
 */
public class CartItem implements Serializable {
    /**
     * Example: setQuantity(3) makes getItemType() return 3, a footer row; there is no separate
     * count field.
     */
    private int quantity;
    /**
     * Read back only through getContactInfo, which returns the same object, not a copy.
     */
    private ContactInfo address;
    private String url;

    private String id;
    private String specificationId;
    private String brand;
    /**
     * Shared by name, remark, postscript and unit: setUnit("box") then getName() returns "box",
     * and a later setRemark replaces it for every reader.
     */
    private String name;
    private String originalPrice;
    private String price;
    private String status;
    private String frontFace;
    private String face;
    /**
     * A string returned by getMaxCount, so comparing it with num needs both parsed first.
     */
    private String stock;
    private String freeShip;
    private String shipNum;
    private String shipPrice;
    private String postageAdd;
    private String shipPriceAdd;
    private String num;
    /**
     * setSpecification and setSpec write this one field, so whichever runs last wins.
     */
    private String specification;

    private String title;
    /**
     * subtotal and discountPrice are read back only as getTotalMoney and getTotalNum, both as
     * unparsed text.
     */
    private String subtotal;
    private String discountPrice;
    /**
     * Read only as getFreight, as text; a freight of "8.00" comes back exactly as set.
     */
    private String image;
    /**
     * getShipping and getCredit return this same reference, so a change made through one is seen
     * through the other.
     */
    private ShippingInfo shipping;
    /**
     * setValid and setOfflinePaySelected both write it, so setOfflinePaySelected(true) also makes
     * getValid() true.
     */
    private boolean valid;
    /**
     * Written by setCheckable and setCreditPaySelected, and read only by isCreditPaySelected.
     */
    private boolean checkable;
    /**
     * setSkuCode and setCreditAmount share it, so a credit amount of "50" also reads back from
     * getSkuCode().
     */
    private String skuCode;
    /**
     * A flag separate from valid, so offline pay can be enabled without being selected; only
     * isOfflinePayEnabled reads it.
     */
    private boolean selected;
    /**
     * Written by the double overload of setPrice, while the String overload writes price. Java
     * picks the overload by argument type, so setPrice(500) with an int widens to double and lands
     * here, whereas setPrice("500") sets the goods price.
     */
    private double maxCredit;

    public int getQuantity() {
        return quantity;
    }

    public int getItemType() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setAddress(ContactInfo address) {
        this.address = address;
    }

    public ContactInfo getContactInfo() {
        return address;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShopName() {
        return url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpecificationId() {
        return specificationId;
    }

    public void setSpecificationId(String specificationId) {
        this.specificationId = specificationId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return name;
    }

    public void setRemark(String remark) {
        this.name = remark;
    }

    public String getPostscript() {
        return name;
    }

    public void setUnit(String unit) {
        this.name = unit;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFrontFace() {
        return frontFace;
    }

    public void setFrontFace(String frontFace) {
        this.frontFace = frontFace;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getMaxCount() {
        return stock;
    }

    public String getFreeShip() {
        return freeShip;
    }

    public void setFreeShip(String freeShip) {
        this.freeShip = freeShip;
    }

    public String getShipNum() {
        return shipNum;
    }

    public void setShipNum(String shipNum) {
        this.shipNum = shipNum;
    }

    public String getShipPrice() {
        return shipPrice;
    }

    public void setShipPrice(String shipPrice) {
        this.shipPrice = shipPrice;
    }

    public String getPostageAdd() {
        return postageAdd;
    }

    public void setPostageAdd(String postageAdd) {
        this.postageAdd = postageAdd;
    }

    public String getShipPriceAdd() {
        return shipPriceAdd;
    }

    public void setShipPriceAdd(String shipPriceAdd) {
        this.shipPriceAdd = shipPriceAdd;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public void setSpec(String spec) {
        this.specification = spec;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getTotalMoney() {
        return subtotal;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getTotalNum() {
        return discountPrice;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFreight() {
        return image;
    }

    public void setShipping(ShippingInfo shipping) {
        this.shipping = shipping;
    }

    public ShippingInfo getShipping() {
        return shipping;
    }

    public ShippingInfo getCredit() {
        return shipping;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean getValid() {
        return valid;
    }

    public boolean isOfflinePaySelected() {
        return valid;
    }

    public void setOfflinePaySelected(boolean offlinePaySelected) {
        this.valid = offlinePaySelected;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isCreditPaySelected() {
        return checkable;
    }

    public void setCreditPaySelected(boolean creditPaySelected) {
        this.checkable = creditPaySelected;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public String getCreditAmount() {
        return skuCode;
    }

    public void setCreditAmount(String creditAmount) {
        this.skuCode = creditAmount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isOfflinePayEnabled() {
        return selected;
    }

    public void setPrice(double maxCredit) {
        this.maxCredit = maxCredit;
    }

    public double getMaxCredit() {
        return maxCredit;
    }
}
