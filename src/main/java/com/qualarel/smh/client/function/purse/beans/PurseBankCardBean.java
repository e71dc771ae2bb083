/*
 * Carries one bank card's details as plain strings: bank name and code, branch, holder, holder
 * phone, card number, account and remark. There is no parsing or validation; the values are stored
 * and returned exactly as they are set.
 */
package com.qualarel.smh.client.function.purse.beans;

public class PurseBankCardBean {

    /**
     * name : 开户银行名称
     * bank : 银行代码
     * branch : 支行名称
     * holder : 持卡人姓名（个人）/业务联系人（企业）
     * phone : 持卡人手机号
     * cardNo : 银行卡卡号
     * remark : 机构编码
     */

    private String name;//开户银行名称
    private String account;//商户号/渠道号
    private String bank;//银行代码
    private String branch;//支行名称
    private String holder;//持卡人姓名（个人）的姓名或者业务联系人（企业）
    private String phone;//持卡人手机号
    /**
     * Kept as a String, so leading zeros and long digit runs survive unchanged. Nothing here
     * checks length or format.
     */
    private String cardNo;//银行卡卡号
    private String remark;//机构编码

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getHolder() {
        return holder;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
