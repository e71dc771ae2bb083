/*
 * Holds one person's contact details (nickname, qq, email, mobile and wechat) as five strings with
 * matching getters and setters. Nothing is validated or parsed, and each value stays null until
 * set.
 */
package com.qualarel.smh.client.function.mine.bean;

/**
 * A credit supplier row as MySupplierActivity fills it: id, description, name, logo and credit
 * type.
 */
public class SocialAccount {

    private String nickname;
    private String qq;
    private String email;
    /**
     * Stored as given, so a number with spaces or a prefix is kept unchanged.
     */
    private String mobile;
    private String wechat;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
