/*
 * Builds OkHttp clients whose interceptor adds the app's common parameters to each GET or POST
 * request, and optionally reports download progress for each response. GET requests get the
 * parameters in the query. Form POSTs get them appended to the body text. Multipart POSTs get them
 * as extra leading parts. Requests with other methods go out unchanged. Every client starts from
 * the HttpClientProvider builder, so all of them share its timeouts and cookie store.
 */
package com.qualarel.smh.client.http.client;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import android.net.Uri;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.http.api.RequestSigner;
import com.qualarel.smh.client.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class ApiClient {

    /**
     * Created by the first getSharedClient call and reused after that. This client has no progress
     * listener.
     */
    private static OkHttpClient sharedClient;
    private ProgressListener progressListener;

    public static OkHttpClient getSharedClient() {
        if (sharedClient == null) {
            sharedClient = new ApiClient(null).buildClient();
        }
        return sharedClient;
    }

    /**
     * Builds a new client on every call, so a listener sees only the responses of the client it
     * was given to.
     */
    public static OkHttpClient createClient(ProgressListener listener) {
        return new ApiClient(listener).buildClient();
    }

    private ApiClient(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private OkHttpClient buildClient() {
        return HttpClientProvider.getClient().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                return ApiClient.this.intercept(chain);
            }
        }).build();
    }

    /**
     * Rewrites the request according to its method and sends it. When a listener is set, it then
     * wraps the response body so the listener can follow the download.
     */
    private Response intercept(Interceptor.Chain chain) throws IOException {
        //拦截器，用于处理一些公共参数
        Request request = chain.request();
        switch (request.method()) {
            case "GET":
                request = addCommonParamsToGet(request);
                break;
            case "POST":
                // A POST is expected to carry a body. Its content type decides between the
                // multipart path and the form path.
                MediaType contentType = request.body().contentType();
                // Matched by substring, so a type that also carries a boundary parameter still
                // counts as multipart.
                if (contentType != null && contentType.toString().contains("multipart/form-data")) {
                    request = wrapMultipartBody(request);
                } else {
                    request = addCommonParamsToPost(request);
                }
                break;

        }
        // Wrapping must come after proceed, because the download can only be counted through the
        // response body.
        Response response = chain.proceed(request);

        if (progressListener != null) {
            response = response.newBuilder().body(new ProgressResponseBody(response.body(), new ProgressListener() {
                @Override
                public void onProgress(long currentBytes, long contentLength, boolean done) {
                    progressListener.onProgress(currentBytes, contentLength, done);
                }
            })).build();
        }
        return response;
    }

    private Request addCommonParamsToGet(Request request) {
        /*请求方式为GET，为请求的URL添加公共参数*/
        HttpUrl httpUrl = request.url().newBuilder()
                .addQueryParameter("platform", "android")
                .addQueryParameter("appid", "1")
                .addQueryParameter("appname", "")
                .addQueryParameter("logintoken", getToken())
                .addQueryParameter("version", ClientApplication.getInstance().getAppVersionName())
                .build();
        // A userid already in the URL is kept. Only when it is absent is the logged-in id, or "0",
        // added. Example: a URL with ?userid=7 keeps 7 and gets no second userid.
        if (!httpUrl.queryParameterNames().contains("userid")) {
            httpUrl = httpUrl.newBuilder().addQueryParameter("userid", getUserId()).build();
        }
        // The signature covers the full URL with every parameter added above. It has to be the
        // last parameter added, or later ones would fall outside the signed text.
        String sign = RequestSigner.sign(httpUrl.toString());
        HttpUrl newHttpUrl = httpUrl.newBuilder().addQueryParameter("didisign", sign).build();
        Request newRequest = request.newBuilder().url(newHttpUrl).build();
        LogUtil.debug("http", "url:" + newRequest.url());
        return newRequest;
    }

    private Request addCommonParamsToPost(Request request) {
        /*请求方式为POST，为请求的Body添加公共参数*/

        FormBody params = new FormBody.Builder()
                .add("platform", "android")
                .add("appid", "1")
                .add("appname", "")
                .add("logintoken", getToken())
                .add("version", ClientApplication.getInstance().getAppVersionName())
                .build();
        String paramsStr = "";
        String originalParamsStr = "";
        // Serialising the body reads the caller's form fields as plain text, so they can be joined
        // with the common ones.
        originalParamsStr = bodyToString(request.body());
        // Joins the original fields and the common fields with "&", leaving out the separator when
        // the original body is empty. Example: "a=1" becomes "a=1&platform=android&…".
        paramsStr += originalParamsStr + (originalParamsStr.length() > 0 ? "&" : "") + bodyToString(params);
        // The joined string is parsed as a query only to find out which parameter names are
        // present.
        Uri uri = Uri.parse(request.url() + "?" + paramsStr);
        Set<String> paramsSet = uri.getQueryParameterNames();
        // As with GET, a caller-supplied userid wins and only a missing one is appended.
        if (!paramsSet.contains("userid")) {
            paramsStr += "&userid=" + getUserId();
        }
        // The signed text is the URL followed directly by the parameters, with no "?" between
        // them, unlike the logged form.
        String signStr = request.url() + "" + paramsStr;
        paramsStr += "&didisign=" + RequestSigner.sign(signStr);
        // The original body is replaced by the joined text, sent as form-encoded UTF-8.
        Request newRequest = request.newBuilder().post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), paramsStr)).build();
        LogUtil.debug("http", "url:" + newRequest.url() + "?" + paramsStr);
        return newRequest;
    }

    /**
     * Only a real MultipartBody is rebuilt. Any other body is returned untouched.
     */
    private Request wrapMultipartBody(Request request) {
        /*请求方式为POST，为请求Multipart的Body添加公共参数*/
        if (request.body() instanceof MultipartBody) {
            MultipartBody oriBody = (MultipartBody) request.body();
            List<MultipartBody.Part> partList = oriBody.parts();
            // The common fields come first, followed by the original parts in their order. On this
            // path userid is always added and no signature is added.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    // 添加公共参数
                    .addFormDataPart("userid", getUserId())
                    .addFormDataPart("platform", "android")
                    .addFormDataPart("appid", "1")
                    .addFormDataPart("appname", "")
                    .addFormDataPart("logintoken", getToken())
                    .addFormDataPart("version", ClientApplication.getInstance().getAppVersionName());
            for (MultipartBody.Part p : partList) {
                builder.addPart(p);
            }
            MultipartBody newBody = builder.build();
            request = request.newBuilder().post(newBody).build();
            LogUtil.debug("http", "url:" + request.url());
        }
        return request;
    }

    /**
     * Serialises a body as UTF-8 text. A null body or a write error gives an empty string, which
     * addCommonParamsToPost treats as having no original fields.
     */
    private String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null) {
                request.writeTo(buffer);
            } else {
                return "";
            }
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "";
        }
    }

    private String getUserId() {
        // Returns "0" when nobody is logged in.
        return LoginUtils.isLoggedIn() ? ClientApplication.getInstance().loadLoginInfo().getUserId() : "0";
    }

    private String getToken() {
        if (ClientApplication.loginToken != null && !"".equals(ClientApplication.loginToken)) {
            return ClientApplication.loginToken;
        } else return ClientApplication.loginToken;
    }
}
