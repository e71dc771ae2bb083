/*
 * Holds one company profile read from a JSON reply. parse builds it from the whole reply text,
 * reading every field from the nested "data" object and copying its "mobile" array into a list.
 * Some fields have setters but no getters, so those fields are only written during parsing.
 */
package com.qualarel.smh.client.function.supplier.model;

import com.qualarel.smh.client.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfoBean {

    private String id;
    private String name;
    private String address;
    private String logo;
    private String description;
    private String contact;
    /**
     * Set only by parse, in the order of the reply's "mobile" array, and null until then.
     */
    private List<String> mobiles;

    private String serviceType;
    private String mode;
    private String services;
    private String isAgent;

    /**
     * Always returns a bean, even on bad input. A JSONException stops the filling at the failing
     * step, so every field after that step stays null.
     */
    public static CompanyInfoBean parse(String resultJson) {
        CompanyInfoBean bean = new CompanyInfoBean();
        try {
            JsonHelper jsonHelper = new JsonHelper(new JSONObject(resultJson));
            // All later reads use this nested "data" object, not the top level of the reply.
            JsonHelper data = new JsonHelper(jsonHelper.getJsonObject("data"));

            bean.setId(data.getString(""));
            bean.setName(data.getString("suppliername"));
            bean.setAddress(data.getString("address"));
            bean.setLogo(data.getString("logo"));
            bean.setDescription(data.getString("desc"));
            bean.setContact(data.getString("contact"));
            JSONArray mobileArray = data.getJsonArray("mobile");
            // A fresh list is built on each parse, so an empty "mobile" array gives an empty list
            // rather than null.
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < mobileArray.length(); i++) {
                list.add(mobileArray.getString(i));
            }
            bean.setMobiles(list);
            bean.setServiceType(data.getString("service_type"));
            bean.setMode(data.getString("mode"));
            bean.setServices(data.getString("services"));
            bean.setIsAgent(data.getString("is_agent"));

        } catch (JSONException e) {
            // The error is only printed. A caller can tell a partial bean from a complete one only
            // by its null fields.
            e.printStackTrace();
        }
        // Only malformed JSON text or a failing read reaches this point early. Even then, the bean
        // is returned with the fields set before the failure.
        return bean;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public List<String> getMobiles() {
        return mobiles;
    }

    public void setMobiles(List<String> mobiles) {
        this.mobiles = mobiles;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public void setIsAgent(String isAgent) {
        this.isAgent = isAgent;
    }

}
