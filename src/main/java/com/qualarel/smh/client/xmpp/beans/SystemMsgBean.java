/*
 * System notification message that adds category, priority, level, display and link fields on top
 * of Msg and travels as a Parcelable. writeToParcel writes the Msg fields first through super,
 * then its own. The CREATOR's readBean reads the six Msg fields back through setters and then the
 * remaining fields in matching order. Any field added to Msg or here must be written and read at
 * the same position in both methods.
 */
package com.qualarel.smh.client.xmpp.beans;

import android.os.Parcel;

public class SystemMsgBean extends Msg {
    public int category;

    public String title;
    public String detail;
    public String url;

    public int priority;
    public int level;
    public String avatar;
    public String nickname;
    public String extra;
    public String actionUrl;
    public String remark;


    public void setCategory(int category) {
        this.category = category;
    }

    public void setTitle(String title){ this.title = title;}

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setUrl(String url){this.url = url;}
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first: readBean expects from, to, content, msgType, status and count before
        // category.
        super.writeToParcel(dest, flags);
        dest.writeInt(category);
        dest.writeString(detail);
        dest.writeString(url);
        dest.writeInt(priority);
        dest.writeInt(level);
        dest.writeString(avatar);
        dest.writeString(nickname);
        dest.writeString(extra);
        dest.writeString(actionUrl);
        dest.writeString(remark);
    }

    /**
     * Declared here so unparceling a SystemMsgBean uses this creator rather than Msg.CREATOR,
     * which would build a plain Msg and stop after the base fields.
     */
    public static final Creator<SystemMsgBean> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newBeanArray(size);
        }

        public SystemMsgBean readBean(Parcel source) {
            // The no-argument constructor first sets msgType to the default label; the setMsgType
            // read below then overwrites it.
            SystemMsgBean bean = new SystemMsgBean();
            bean.setFrom(source.readString());
            bean.setTo(source.readString());
            bean.setContent(source.readString());
            bean.setMsgType(source.readString());
            bean.setStatus(source.readInt());
            bean.setCount(source.readInt());
            // From here on the order mirrors this class's own writes after super.writeToParcel.
            bean.setCategory(source.readInt());
            bean.setDetail(source.readString());
            bean.setUrl(source.readString());
            bean.setPriority(source.readInt());
            bean.setLevel(source.readInt());
            bean.setAvatar(source.readString());
            bean.setNickname(source.readString());
            bean.setExtra(source.readString());
            bean.setActionUrl(source.readString());
            bean.setRemark(source.readString());
            return bean;
        }

        public SystemMsgBean[] newBeanArray(int size) {
            return new SystemMsgBean[size];
        }
    };


}
