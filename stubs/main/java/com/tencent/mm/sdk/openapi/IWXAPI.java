/*
 * Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi). Called members only.
 * An intent from WeChat carries its BaseResp under EXTRA_RESP or its BaseReq under EXTRA_REQ.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    String EXTRA_RESP = "wxapi.resp";
    String EXTRA_REQ = "wxapi.req";

    /** Hands the handler what the intent carries; false when it carries nothing from WeChat. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
