/*
 * Declares Retrofit endpoints for account settings, all sent as form-encoded POSTs. Each method
 * sends its map as form fields and returns a Call whose body is parsed into a ResultBean. Because
 * every path starts with "/", Retrofit resolves it from the host root and ignores any path in the
 * base URL. Paths are sent exactly as written, so the mixed "Public" and "public" segments stay
 * distinct.
 */
package com.qualarel.smh.client.function.mine.setting.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

public interface AccountApi {
    @FormUrlEncoded
    @POST("/api4/Public/version")
    Call<ResultBean> checkVersion(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api4/user/editpwd")
    Call<ResultBean> editPassword(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api4/public/sms")
    Call<ResultBean> sendSmsCode(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api4/user/checkverify")
    Call<ResultBean> checkVerifyCode(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api4/user/editmobile")
    Call<ResultBean> editMobile(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api4/user/bind")
    Call<ResultBean> bindAccount(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api4/public/feedback")
    Call<ResultBean> sendFeedback(@FieldMap Map<String, String> fields);
}
