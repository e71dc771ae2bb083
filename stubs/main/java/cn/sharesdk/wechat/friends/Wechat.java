/*
 * Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat). Called members
 * only. Authorizing keeps the account id in the Db as "unionid".
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String accountKey() {
        return "unionid";
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
