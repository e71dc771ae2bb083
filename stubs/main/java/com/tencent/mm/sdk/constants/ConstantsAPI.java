/*
 * Stand-in for the old WeChat SDK's ConstantsAPI (com.tencent.mm.sdk.constants), which no
 * registry serves. Called members only.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    /** BaseResp.getType() of a WeChat Pay result. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
