package com.qualarel.smh.client.http.api;

import c.b_2;
import c.b.d_2;
import c.b.e;
import c.b.o;

import java.util.Map;

/** 登录请求接口 */
public interface LoginService {
  /** 登录 */
  @e
  @o(a = "https://test.shop-host.example/api4/user/login") b_2<String> login(
          @d_2 Map<String, String> params);

}
