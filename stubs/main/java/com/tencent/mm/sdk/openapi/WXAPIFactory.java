/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). Called members
 * only.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * Context and appId go unused here, while the WeChat SDK binds the API it returns to that app
     * ID.
     */
    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                Object resp = intent.getSerializableExtra(EXTRA_RESP);
                if (resp instanceof BaseResp) {
                    handler.onResp((BaseResp) resp);
                    return true;
                }
                Object req = intent.getSerializableExtra(EXTRA_REQ);
                if (req instanceof BaseReq) {
                    handler.onReq((BaseReq) req);
                    return true;
                }
                return false;
            }
        };
    }
}
