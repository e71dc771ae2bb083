/*
 * Serializable holder for the cashier's payment data, filled through setters and read back through
 * getters, with each slot keeping the meaning the class comment gives it rather than its name.
 * Every value is a String stored exactly as given, so amounts, flags and ids arrive as text, and
 * all parsing, comparing and formatting rests with the code that reads them. Fields start null
 * until set, and nothing here checks a value or relates one value to another.
 */
package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * The cashier's payment data: shareUrl = chosen pay id ("" for none), goodsId = order id,
 * goodsName = order number, goodsCode = status, goodsImage = real amount, goodsPrice = order total,
 * marketPrice = amount to pay, stockCount = credit account, unitName = available credit,
 * brandName = wallet balance, categoryId = is_balance, categoryName = recharge, detailUrl =
 * is_recharge, videoUrl = product status.
 */
public class GoodsInfo implements Serializable {
    /**
     * Null until setShareUrl is called, which differs from the empty string the class comment
     * gives for no pay id, so a test for nothing chosen has to treat both cases.
     */
    private String shareUrl;
    private String goodsId;
    private String goodsName;
    private String goodsCode;
    private String goodsImage;
    /**
     * The order total and the amount to pay are separate text slots, and nothing here keeps one in
     * line with the other.
     */
    private String goodsPrice;
    private String marketPrice;
    private String stockCount;
    private String unitName;
    private String brandName;
    private String categoryId;
    private String categoryName;
    private String detailUrl;
    private String videoUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getStockCount() {
        return stockCount;
    }

    public void setStockCount(String stockCount) {
        this.stockCount = stockCount;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
