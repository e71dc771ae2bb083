/*
 * Holds one supplier's id, user id, logo and name, and builds the list of them from a JSON
 * response. parseList reads the "data" array and fills one bean per element from its id, userid,
 * logo and suppliername values.
 */
package com.qualarel.smh.client.function.index.bean;

import com.qualarel.smh.client.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierBean {
    private String id;
    private String userId;
    private String logo;
    private String supplierName;

    /**
     * Returns an empty list on invalid JSON and a partial list if an element fails, since the
     * exception is only logged.
     */
    public static List<SupplierBean> parseList(String response) {
        List<SupplierBean> suppliers = new ArrayList<>();
        try {
            JSONArray array = new JsonHelper(new JSONObject(response)).getArray("data");
            for (int i = 0; i < array.length(); i++) {
                SupplierBean bean = new SupplierBean();
                JsonHelper helper = new JsonHelper(array.getJSONObject(i));
                bean.setId(helper.getString("id"));
                bean.setUserId(helper.getString("userid"));
                bean.setLogo(helper.getString("logo"));
                bean.setSupplierName(helper.getString("suppliername"));
                suppliers.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return suppliers;
    }

    /**
     * CategoryGridAdapter passes this value to SupplierHomeActivity.start when a grid cell is
     * tapped.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }
}
