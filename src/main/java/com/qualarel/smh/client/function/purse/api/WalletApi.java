/*
 * Declares the wallet's server calls as a Retrofit interface. Each method sends a form-encoded
 * POST whose fields come from the given map, and yields a Call that decodes the reply into a
 * ResultBean. Nothing is sent until the caller executes or enqueues that Call. Every path is an
 * absolute URL, so it is used as written regardless of the base URL the Retrofit instance was
 * built with.
 */
package com.qualarel.smh.client.function.purse.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

public interface WalletApi {

    /**
     * Retrofit rejects a null key or value in the field map when building the request.
     */
    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/moreinfo")
    Call<ResultBean> getUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/wallet")
    Call<ResultBean> getWallet(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/recharge")
    Call<ResultBean> recharge(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/mt")
    Call<ResultBean> getMtRecords(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/paymentpwd")
    Call<ResultBean> setPaymentPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/mycard")
    Call<ResultBean> getMyCards(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/defaultcard")
    Call<ResultBean> setDefaultCard(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/deletecard")
    Call<ResultBean> deleteCard(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/addcard")
    Call<ResultBean> addCard(@FieldMap Map<String, String> params);

    /**
     * The bank list sits under the public path rather than the user path, unlike the account calls
     * around it.
     */
    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/public/getbank")
    Call<ResultBean> getBankList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/withdraw")
    Call<ResultBean> withdraw(@FieldMap Map<String, String> params);

    /**
     * This recharge goes to the pay path, apart from the plain recharge call above.
     */
    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/pay/dkrecharge")
    Call<ResultBean> rechargeDika(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/di_code_exchange")
    Call<ResultBean> exchangeDiCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("https://www.shop-service.example/api4/user/moneryRecord")
    Call<ResultBean> getMoneyRecords(@FieldMap Map<String, String> params);
}
