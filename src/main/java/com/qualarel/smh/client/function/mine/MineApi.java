/*
 * Declares the Retrofit endpoints behind the user's own profile and credit screens. Each method
 * returns an unexecuted Call of ResultBean, which the activities here get from
 * ServiceFactory.createService and run with enqueue. Form methods send their map as URL-encoded
 * fields, while uploadImage sends a multipart body with a "type" part plus one part per map entry.
 * updateUser and updateUserProfile post to the same update URL, so what changes depends only on
 * the fields supplied. Every path is an absolute URL, so Retrofit ignores any base URL for these
 * calls.
 */
package com.qualarel.smh.client.function.mine;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface MineApi {

    /**
     * 个人信息-修改个人信息
     *
     * @param param 参数数据
     */
    @POST("https://www.mall-service.example/api4/user/update")
    @FormUrlEncoded
    Call<ResultBean> updateUser(@FieldMap Map<String, String> param);


    /**
     * 个人信息-修改昵称
     *
     * @param param 参数数据
     */
    @POST("https://www.mall-service.example/api4/user/update")
    @FormUrlEncoded
    Call<ResultBean> updateUserProfile(@FieldMap Map<String, String> param);


    /**
     * 个人信息-上传图片
     *
     * @param param 参数数据
     */
    @POST("https://www.mall-service.example/api4/public/uploadimage")
    @Multipart
    Call<ResultBean> uploadImage(@Part("type") String type, @PartMap Map<String, RequestBody> param);

    /**
     * 获取买家信息
     *
     * @param param 参数数据
     */
    @POST("https://www.mall-service.example/gold/purchase/buyerInfo")
    @FormUrlEncoded
    Call<ResultBean> getBuyerInfo(@FieldMap Map<String, String> param);

    /**
     * 获取供应商授信信息
     *
     * @param param 参数数据
     */
    @POST("https://www.mall-service.example/gold/credit/supplier")
    @FormUrlEncoded
    Call<ResultBean> getCreditSuppliers(@FieldMap Map<String, String> param);

    /**
     * 获取授信首页信息
     *
     * @param param 参数数据
     */
    @POST("https://www.mall-service.example/gold/credit/index")
    @FormUrlEncoded
    Call<ResultBean> getCreditIndex(@FieldMap Map<String, String> param);

}
