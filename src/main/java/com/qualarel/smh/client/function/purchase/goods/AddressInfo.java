/*
 * Holds one address, or a region choice in progress, as plain strings and a single boolean, read
 * and written only through accessors with no checks or parsing. Each region level keeps an id and
 * a name side by side, and the contact, mobile, address and detail text sit beside them. Because
 * every field is a String or a boolean, a whole instance serializes as is.
 */
package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * A shipping address, or the region picked so far while an address is edited. Province, city and
 * area (district) carry id and name; the fourth level (town) keeps its id as the zip code and its
 * name as the postcode. defaultId is the address's "default" flag ("1"/"0"); defaultFlag tells
 * whether a city has districts to pick from.
 */
public class AddressInfo implements Serializable {
    private String id;
    private String contact;
    private String mobile;
    /**
     * Can be written, but no getter here reads it back.
     */
    private String code;
    private String address;
    private String detail;
    /**
     * A string flag kept apart from defaultFlag: setting one never changes the other, so an
     * address with defaultId "1" can still have defaultFlag false.
     */
    private String defaultId;
    /**
     * Levels are set independently; changing proviceId clears nothing below it, so stale city,
     * area and town values stay until overwritten.
     */
    private String proviceId;
    private String proviceName;
    private String cityId;
    private String cityName;
    private String areaId;
    private String areaName;
    private String zipCode;
    private String postcode;
    /**
     * Primitive, so it reads false until set, while every String field here starts null.
     */
    private boolean defaultFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDefaultId() {
        return defaultId;
    }

    public void setDefaultId(String defaultId) {
        this.defaultId = defaultId;
    }

    public String getProviceId() {
        return proviceId;
    }

    public void setProviceId(String proviceId) {
        this.proviceId = proviceId;
    }

    public String getProviceName() {
        return proviceName;
    }

    public void setProviceName(String proviceName) {
        this.proviceName = proviceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public boolean isDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }
}
