/*
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), a sign-in and share
 * service that no registry serves. Called members only. By default no client app is installed;
 * a test's or run's own call to installClient() installs one with an account id.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    /** installed client apps: platform name -> account id */
    static final Map<String, String> clients = new HashMap<String, String>();

    /** Starts the SDK afresh: no platform is authorized and no client app is installed. */
    public static synchronized void initSDK(Context context) {
        platforms.clear();
        clients.clear();
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * Installs the client app of a platform, signed in with the given account id. Only a test or
     * a run calls this; WeChat Moments shares through the WeChat client.
     */
    public static synchronized void installClient(String platformName, String accountId) {
        clients.put(platformName, accountId);
    }

    static synchronized String clientAccount(String platformName) {
        return clients.get(platformName);
    }
}
