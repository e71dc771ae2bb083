/*
 * Base message record that SystemMsgBean extends and that travels as a Parcelable. A new Msg
 * starts with msgType set to the DEFAULT label. The Parcel constructor reads from, to, content,
 * msgType, status and count in the same order writeToParcel writes them.
 */
package com.qualarel.smh.client.xmpp.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p/>
 * 消息实体
 */
public class Msg implements Parcelable  {
    public int status;
    public int count;
    public String from, to, content,msgType;

    public Msg() {
        super();
        this.msgType = MsgType.DEFAULT.toString();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Each constant's label is what toString returns, so msgType holds the lowercase label, e.g.
     * "default", not the constant name.
     */
    public enum MsgType{
        XMPP("xmpp"),
        SIPRECORD("siprecord"),
        DEFAULT("default"),
        SYSTEMMSG("systemmsg"),
        DEMANDMSG("demandmsg");
        MsgType(String str){
            this.label= str;
        };
        String label;

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Does not run the no-argument constructor, so msgType is whatever the parcel held.
     */
    protected Msg(Parcel in) {
        from = in.readString();
        to = in.readString();
        content = in.readString();
        msgType = in.readString();
        status = in.readInt();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(content);
        dest.writeString(msgType);
        dest.writeInt(status);
        dest.writeInt(count);
    }

    @SuppressWarnings("unused")
    public static final Creator<Msg> CREATOR =new Creator() {
        @Override
        public Msg createFromParcel(Parcel source) {
            return readMsg(source);
        }

        @Override
        public Msg[] newArray(int size) {
            return newMsgArray(size);
        }

        public Msg readMsg(Parcel source) {
            return new Msg(source);
        }

        public Msg[] newMsgArray(int size){return new Msg[size];}
    };
}
