/*
 * Signs a URL from its query parameters: the pairs are sorted, followed by a fixed token pair,
 * encoded and upper-cased.
 */
package com.qualarel.smh.client.http.api;

import android.net.Uri;

import com.qualarel.smh.client.utils.PasswordEncoder;

import java.util.Set;
import java.util.TreeSet;

/**
 * Describe: 接口加密工具类
 */
public class RequestSigner {
    /** 对请求URL的查询参数进行签名 */
    public static String sign(String httpUrl){
        // The TreeSet orders the key=value strings naturally, so for ?b=2&a=1 the source becomes
        // a=1&b=2& followed by the token pair, whatever the original order.
        TreeSet sortTree = new TreeSet();
        String param;
        //解析URL parse的参数，需要手动添加token的。固定key
        Uri uri = Uri.parse(httpUrl);
        //获取所有的query的key
        Set<String> parameterNames = uri.getQueryParameterNames();
        //根据key获取对应的value
        for(String key : parameterNames) {
            // Returns a key's first value, so a repeated key signs only that value.
            param = uri.getQueryParameter(key);
            sortTree.add(key + "=" + param);
        }
        StringBuffer sb = new StringBuffer();
        for (Object aSortTree : sortTree) {
            sb.append(aSortTree);
            sb.append("&");
        }
        sb.append("token=YOUR_SIGN_TOKEN");
        String sourceStr = sb.toString();
        return PasswordEncoder.encode(sourceStr).toUpperCase();
    }
}
