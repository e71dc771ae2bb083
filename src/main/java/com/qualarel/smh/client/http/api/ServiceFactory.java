package com.qualarel.smh.client.http.api;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import com.qualarel.smh.client.http.core.ClientConfig;
import com.qualarel.smh.client.http.core.ClientFactory;

/**
 * Describe: Retrofit网络请求接口服务提供工厂类
 *
 * <p>
 * 使用info:
 *
 * private ...Service service;
 * ...service = ServiceFactory.create..Service()
 *
 * service.requestFunction()
 */
public class ServiceFactory {

  /** 登录相关服务 */
  public static LoginService createLoginService() {
    return createService(LoginService.class);
  }

  /**
   * 根据类对象生成一个Service服务提供实例
   *
   * @param serviceInterface 接口定义类
   * @param <T> 具体服务定义类
   * @return 服务实例
   */
  public static <T> T createService(final Class<T> serviceInterface) {
    // Each call starts from a new builder with no fields set, so every default in build applies.
    return new ServiceBuilder().build(serviceInterface);
  }

  /** Service服务构建器 */
  public static final class ServiceBuilder {
    private OkHttpClient callFactory;
    private String baseUrl;
    private Converter.Factory converterFactory;
    //公用client配置信息设置了的话可用于构建okhttpclient
    private ClientConfig clientConfig;

    /**
     * Fields still null get defaults: a client from ClientFactory (custom when clientConfig is
     * set), the fixed host, and the shared converterFactory from AdapterHolder.
     */
    public <T> T build(final Class<T> serviceInterface) {
      // Once callFactory is set it is kept, so later build calls on the same builder reuse that
      // client.
      if( callFactory==null ){
        if( clientConfig!=null ){
          //生成自定义的okhttpclient
          callFactory = ClientFactory.create(clientConfig);
        }else {
          callFactory = ClientFactory.create();
        }
      }
      if( baseUrl==null ){
        baseUrl = "https://www.shop-host.example";
      }
      if (converterFactory ==null){
        converterFactory = AdapterHolder.converterFactory;
      }
      Retrofit.Builder myBuilder = new Retrofit.Builder();
      Retrofit retrofit=myBuilder.client(callFactory)
          .baseUrl(baseUrl)// 设置服务主机地址.
          .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
          .addConverterFactory(converterFactory)
          .build();
      return retrofit.create(serviceInterface);
    }
  }
}
