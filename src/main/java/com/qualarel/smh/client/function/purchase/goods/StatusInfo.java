package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * A tag of a spec group: its text and whether it can be chosen (success), with the kind it was
 * made with.
 */
public class StatusInfo implements Serializable {
    private int code;
    private String message;
    private boolean success;

    public StatusInfo(int code, String message, boolean success) {
        this.code = code;
        this.message = message;
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
