/*
 * Plain holder of a name, phone, email, address and zip code. Every field starts null and has a
 * getter and setter with no checks, so callers must handle null for any field never set.
 */
package com.qualarel.smh.client.function.mine.bean;

/**
 * An agent type row as AgentTypeManageActivity fills it: type id, name, remarks, time added and
 * number of agents.
 */
public class ContactInfo {

    private String name;
    private String phone;
    private String email;
    private String address;
    private String zipCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
