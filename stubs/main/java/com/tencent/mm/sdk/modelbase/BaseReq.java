/*
 * Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), a request WeChat hands
 * to the app. Called members only.
 */
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public class BaseReq implements Serializable {
}
