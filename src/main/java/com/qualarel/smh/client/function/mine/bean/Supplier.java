/*
 * Reads the object under "data" of a JSON reply into a new Supplier and exposes it through getters
 * only, so a parsed value cannot change afterwards. Every field starts as "", so a missing data
 * object or key leaves that value empty rather than null, and the method never returns null.
 */
package com.qualarel.smh.client.function.mine.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The supplier's own information as supplierInfo answers it ("data"): logo, name, address,
 * introduction and the bank account withdrawals go to. Absent values read as "".
 */
public class Supplier {

    private String logo = "";
    private String supplierName = "";
    private String address = "";
    private String description = "";
    private String bankName = "";
    private String bankAccount = "";
    private String accountName = "";

    public static Supplier parseSupplier(String wholeJson) {
        Supplier supplier = new Supplier();
        try {
            JSONObject data = new JSONObject(wholeJson).optJSONObject("data");
            if (data != null) {
                supplier.logo = data.optString("logo");
                supplier.supplierName = data.optString("suppliername");
                supplier.address = data.optString("address");
                // Read from "desc"; the other keys are the field names in lower case, such as
                // "bankaccount".
                supplier.description = data.optString("desc");
                supplier.bankName = data.optString("bankname");
                supplier.bankAccount = data.optString("bankaccount");
                supplier.accountName = data.optString("accountname");
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, since the opt calls fall back to
            // defaults, so unparsable text yields a Supplier with every field "".
            e.printStackTrace();
        }
        return supplier;
    }

    public String getLogo() {
        return logo;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getAccountName() {
        return accountName;
    }
}
