/*
 * Declares the Retrofit endpoints for the account flow: login, password reset, SMS sending,
 * registration, verification-code checking and third-party login. Each method posts its map as
 * form-encoded fields and returns a Call of ResultBean, which the caller runs with execute or
 * enqueue.
 */
package com.qualarel.smh.client.function.login.api;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {
    //登陆
    @FormUrlEncoded
    @POST(value = "/api4/user/login")
    Call<ResultBean> login(@FieldMap Map<String, String> params);

    /**
     * 重设置的密码

     */
    @FormUrlEncoded
    @POST(value = "/api4/user/setpwd")
    Call<ResultBean> resetPassword(@FieldMap Map<String, String> params);

    /**
     * 短信接口
     */
    @FormUrlEncoded
    @POST(value = "/api4/public/sms")
    Call<ResultBean> sendSms(@FieldMap Map<String, String> params);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST(value = "/api4/user/reg")
    Call<ResultBean> register(@FieldMap Map<String, String> params);

    /**
     * Posts to the same path as login and differs only in its method name, so the caller's map
     * decides what the request carries.
     */
    @FormUrlEncoded
    @POST(value = "/api4/user/login")
    Call<ResultBean> loginAgain(@FieldMap Map<String, String> params);

    /**
     * 检验验证码
     */
    @FormUrlEncoded
    @POST(value = "/api4/user/checkverify")
    Call<ResultBean> checkVerify(@FieldMap Map<String, String> params);

    /**
     * 第三方登陆
     */
    @FormUrlEncoded
    @POST(value = "/api4/user/openlogin")
    Call<ResultBean> openLogin(@FieldMap Map<String, String> params);
}
