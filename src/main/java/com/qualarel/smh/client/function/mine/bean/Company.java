package com.qualarel.smh.client.function.mine.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An express company that expressauto proposes for a tracking number: its id and name. */
public class Company {

    private String id;
    private String companyName;

    /** The companies of the reply's "data" array, in a list that may be added to. */
    public static List<Company> parseList(String wholeJson) {
        List<Company> companies = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(wholeJson).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                Company company = new Company();
                company.setId(item.optString("id"));
                company.setCompanyName(item.optString("name"));
                companies.add(company);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return companies;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
