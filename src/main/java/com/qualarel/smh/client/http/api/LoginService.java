package com.qualarel.smh.client.http.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.Map;

/** 登录请求接口 */
public interface LoginService {
  /** 登录 */
  @FormUrlEncoded
  @POST("https://test.shop-host.example/api4/user/login") Call<String> login(
          @FieldMap Map<String, String> params);

}
