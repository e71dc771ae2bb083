package com.qualarel.smh.client.function.mine.bean;

import java.io.Serializable;

/**
 * An id and name pair with three more notes: an agent type (id, name, remarks, time added, number
 * of agents) or a brand of the agent filter. It travels in intents, so it is Serializable.
 */
public class PaymentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cardNo;
    private String bankName;
    private String branch;
    private String holder;
    private String note;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
