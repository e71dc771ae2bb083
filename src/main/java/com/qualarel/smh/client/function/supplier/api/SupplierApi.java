/*
 * Declares Retrofit calls that each POST a form-encoded field map to an absolute address and
 * return the reply as a ResultBean.
 */
package com.qualarel.smh.client.function.supplier.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

public interface SupplierApi {
    @FormUrlEncoded
    @POST("https://www.company.example/Gold/purchase/supplierList")
    Call<ResultBean> fetchSupplierList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.company.example/gold/purchase/storeList")
    Call<ResultBean> fetchStoreList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.company.example/Gold/Pur/companyInformation")
    Call<ResultBean> fetchCompanyInformation(@FieldMap Map<String, String> params);

}
