package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * The delivery address of an order being confirmed. Written under one set of names and read
 * under another: name = address id, phone = contact, province = mobile, city = address (the
 * detail), district = province name, street = city name, zipCode = area name.
 */
public class ContactInfo implements Serializable {
    private String name;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String street;
    private String zipCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressId() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContact() {
        return phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getMobile() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvinceName() {
        return district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCityName() {
        return street;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAreaName() {
        return zipCode;
    }
}
