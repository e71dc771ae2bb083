package com.qualarel.smh.client.http.client;

import a.aa;
import a.ab;
import a.p;
import a.s;
import a.t;
import a.u;
import a.v;
import a.w;
import a.z;

import android.net.Uri;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.http.api.RequestSigner;
import com.qualarel.smh.client.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class ApiClient {

    private static w sharedClient;
    private ProgressListener progressListener;

    public static w getSharedClient() {
        if (sharedClient == null) {
            sharedClient = new ApiClient(null).buildClient();
        }
        return sharedClient;
    }

    public static w createClient(ProgressListener listener) {
        return new ApiClient(listener).buildClient();
    }

    private ApiClient(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private w buildClient() {
        return HttpClientProvider.getClient().a(new t() {
            @Override
            public ab a(t.a_2 chain) throws IOException {
                return intercept(chain);
            }
        }).a();
    }

    private ab intercept(t.a_2 chain) throws IOException {
        //拦截器，用于处理一些公共参数
        z request = chain.a();
        switch (request.b()) {
            case "GET":
                request = addCommonParamsToGet(request);
                break;
            case "POST":
                u contentType = request.d().a();
                if (contentType != null && contentType.toString().contains("multipart/form-data")) {
                    request = wrapMultipartBody(request);
                } else {
                    request = addCommonParamsToPost(request);
                }
                break;

        }
        ab response = chain.a(request);

        if (progressListener != null) {
            response = response.h().a(new ProgressResponseBody(response.g(), new ProgressListener() {
                @Override
                public void onProgress(long currentBytes, long contentLength, boolean done) {
                    progressListener.onProgress(currentBytes, contentLength, done);
                }
            })).a();
        }
        return response;
    }

    private z addCommonParamsToGet(z request) {
        /*请求方式为GET，为请求的URL添加公共参数*/
        s httpUrl = request.a().o()
                .a("platform", "android")
                .a("appid", "1")
                .a("appname", "")
                .a("logintoken", getToken())
                .a("version", ClientApplication.getInstance().getAppVersionName())
                .c();
        if (!httpUrl.m().contains("userid")) {
            httpUrl = httpUrl.o().a("userid", getUserId()).c();
        }
        String sign = RequestSigner.sign(httpUrl.toString());
        s newHttpUrl = httpUrl.o().a("didisign", sign).c();
        z newRequest = request.e().a(newHttpUrl).a();
        LogUtil.debug("http", "url:" + newRequest.a());
        return newRequest;
    }

    private z addCommonParamsToPost(z request) {
        /*请求方式为POST，为请求的Body添加公共参数*/

        p params = new p.a_2()
                .a("platform", "android")
                .a("appid", "1")
                .a("appname", "")
                .a("logintoken", getToken())
                .a("version", ClientApplication.getInstance().getAppVersionName())
                .a();
        String paramsStr = "";
        String originalParamsStr = "";
        originalParamsStr = bodyToString(request.d());
        paramsStr += originalParamsStr + (originalParamsStr.length() > 0 ? "&" : "") + bodyToString(params);
        Uri uri = Uri.parse(request.a() + "?" + paramsStr);
        Set<String> paramsSet = uri.getQueryParameterNames();
        if (!paramsSet.contains("userid")) {
            paramsStr += "&userid=" + getUserId();
        }
        String signStr = request.a() + "" + paramsStr;
        paramsStr += "&didisign=" + RequestSigner.sign(signStr);
        z newRequest = request.e().a(aa.a(u.a("application/x-www-form-urlencoded;charset=UTF-8"), paramsStr)).a();
        LogUtil.debug("http", "url:" + newRequest.a() + "?" + paramsStr);
        return newRequest;
    }

    private z wrapMultipartBody(z request) {
        /*请求方式为POST，为请求Multipart的Body添加公共参数*/
        if (request.d() instanceof v) {
            v oriBody = (v) request.d();
            List<v.b_2> partList = oriBody.c();
            v.a_2 builder = new v.a_2()
                    .a(v.e)
                    // 添加公共参数
                    .a("userid", getUserId())
                    .a("platform", "android")
                    .a("appid", "1")
                    .a("appname", "")
                    .a("logintoken", getToken())
                    .a("version", ClientApplication.getInstance().getAppVersionName());
            for (v.b_2 p : partList) {
                builder.a(p);
            }
            v newBody = builder.a();
            request = request.e().a(newBody).a();
            LogUtil.debug("http", "url:" + request.a());
        }
        return request;
    }

    private String bodyToString(final aa request) {
        try {
            final b.c_2 buffer = new b.c_2();
            if (request != null) {
                request.a(buffer);
            } else {
                return "";
            }
            return buffer.p();
        } catch (final IOException e) {
            return "";
        }
    }

    private String getUserId() {
        return LoginUtils.isLoggedIn() ? ClientApplication.getInstance().loadLoginInfo().getUserId() : "0";
    }

    private String getToken() {
        if (ClientApplication.lastCity != null && !"".equals(ClientApplication.lastCity)) {
            return ClientApplication.lastCity;
        } else return ClientApplication.lastCity;
    }
}
