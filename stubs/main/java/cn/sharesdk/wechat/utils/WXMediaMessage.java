/*
 * Stand-in for ShareSDK's WXMediaMessage (cn.sharesdk.wechat.utils), a message that WeChat hands
 * to the app. Called members only.
 */
package cn.sharesdk.wechat.utils;

import java.io.Serializable;

public class WXMediaMessage implements Serializable {
    public IMediaObject mediaObject;

    /** What a message carries. */
    public interface IMediaObject extends Serializable {
    }
}
