/*
 * Carries a merchant's details, its comment list and picture URLs between Android components as a
 * Parcelable. writeToParcel and the CREATOR's readBean must move the same fields in the same
 * order: five strings, the typed comment list, logo, the picture string list, the open flag as an
 * int, then the four address parts. Comments are written and read through the nested comment
 * class's own writeToParcel and CREATOR, so changing either class's field order breaks the whole
 * merchant record.
 */
package com.qualarel.smh.client.xmpp.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MerchantDetailBean implements Parcelable {
    /**
     * Written to the parcel in this order; the address fields declared below the setters are still
     * written last.
     */
    public String name,address,phone,businessHours,introduction;
    //评论列表
    public List<MerchantDetailCommentBean> comments;
    //头像
    public String logo;
    //图片列表
    public List<String> pictures;
    //是否营业
    public boolean open;

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setComments(List<MerchantDetailCommentBean> comments) {
        this.comments = comments;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    //省 市 区 街道
    public String province,city,district,street;





    @Override
    public int describeContents() {
        // No special objects such as file descriptors are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(businessHours);
        dest.writeString(introduction);
        // Each comment goes through MerchantDetailCommentBean.writeToParcel; readBean reads it
        // back with that class's CREATOR.
        dest.writeTypedList(comments);
        dest.writeString(logo);
        dest.writeStringList(pictures);
        // The boolean is stored as 1 or 0 and read back with == 1, so true round-trips as 1 == 1
        // and false as 0 == 1.
        dest.writeInt(open?1:0);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(street);

    }

    /**
     * Raw Creator: the interface methods return Object and delegate to the typed helpers below.
     */
    public static final Parcelable.Creator<MerchantDetailBean> CREATOR = new Parcelable.Creator(){
        @Override
        public Object createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newBeanArray(size);
        }

        public MerchantDetailBean readBean(Parcel source){
            // Built with the no-argument constructor and filled through setters, one read per
            // field, in the write order.
            MerchantDetailBean bean = new MerchantDetailBean();
            bean.setName(source.readString());
            bean.setAddress(source.readString());
            bean.setPhone(source.readString());
            bean.setBusinessHours(source.readString());
            bean.setIntroduction(source.readString());
            // The comment and picture lists are read into newly created ArrayLists.
            List<MerchantDetailCommentBean> commentBeans = new ArrayList<>();
            source.readTypedList(commentBeans,MerchantDetailCommentBean.CREATOR);
            bean.setComments(commentBeans);
            bean.setLogo(source.readString());
            List<String> pictures =new ArrayList<>();
            source.readStringList(pictures);
            bean.setPictures(pictures);
            bean.setOpen(source.readInt()==1);

            // Address parts come last, after the open flag, exactly as writeToParcel appended
            // them.
            bean.setProvince(source.readString());
            bean.setCity(source.readString());
            bean.setDistrict(source.readString());
            bean.setStreet(source.readString());

            return bean;
        }

        // Backs newArray, which Android calls when it needs a typed array of merchants.
        public MerchantDetailBean[] newBeanArray(int size){
            return new MerchantDetailBean[size];
        }
    };

    //评论
    public static class MerchantDetailCommentBean implements Parcelable{
        /**
         * One review; all eight fields are strings, including rating and time, and the parcel
         * order is the order declared here.
         */
        public String author,content,time,avatar,rating,reply,image,location;

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same eight-field order that readComment consumes; adding a field means updating both
            // methods.
            dest.writeString(author);
            dest.writeString(content);
            dest.writeString(time);
            dest.writeString(avatar);
            dest.writeString(rating);
            dest.writeString(reply);
            dest.writeString(image);
            dest.writeString(location);
        }

        /**
         * Used by the outer readBean's readTypedList to rebuild each comment.
         */
        public final  static Parcelable.Creator<MerchantDetailCommentBean> CREATOR = new Parcelable.Creator(){
            @Override
            public Object createFromParcel(Parcel source) {
                return readComment(source);
            }

            @Override
            public Object[] newArray(int size) {
                return newCommentArray(size);
            }

            public MerchantDetailCommentBean readComment(Parcel source){
                MerchantDetailCommentBean commentBean = new MerchantDetailCommentBean();
                commentBean.setAuthor(source.readString());
                commentBean.setContent(source.readString());
                commentBean.setTime(source.readString());
                commentBean.setAvatar(source.readString());
                commentBean.setRating(source.readString());
                commentBean.setReply(source.readString());
                commentBean.setImage(source.readString());
                commentBean.setLocation(source.readString());
                return commentBean;
            }
            public  MerchantDetailCommentBean[] newCommentArray(int size){
                return new MerchantDetailCommentBean[size];
            }
        };
    }
}
