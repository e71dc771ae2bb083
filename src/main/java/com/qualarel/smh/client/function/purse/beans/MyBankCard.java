/*
 * Bank card record carried between screens as a Parcelable. writeToParcel flattens its eight
 * strings, and CREATOR rebuilds a single card or allocates an array from a Parcel. A Parcel holds
 * no field names, so reading back depends entirely on order.
 */
package com.qualarel.smh.client.function.purse.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the raw strings returned by getMyCards, under the keys read in
 * BankListActivity.loadBankCards. Parcelable, so
 * a list of cards can travel as an intent extra to the card picker.
 */
public class MyBankCard implements Parcelable {
    private String bid;
    private String cid;
    private String bankAccount;
    private String accountName;
    private String address;
    /**
     * Kept as the raw string rather than a boolean, so callers compare its text themselves.
     */
    private String isDefault;
    private String bankName;
    private String icon;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public MyBankCard() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding or moving a field means
     * changing both methods together, or later strings land in the wrong fields.
     */
    protected MyBankCard(Parcel in) {
        bid = in.readString();
        cid = in.readString();
        bankAccount = in.readString();
        accountName = in.readString();
        address = in.readString();
        isDefault = in.readString();
        bankName = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bid);
        dest.writeString(cid);
        dest.writeString(bankAccount);
        dest.writeString(accountName);
        dest.writeString(address);
        dest.writeString(isDefault);
        dest.writeString(bankName);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the card holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by name when unparceling, so it has to stay public, static and
     * named CREATOR.
     */
    public static final Creator<MyBankCard> CREATOR = new Creator<MyBankCard>() {
        @Override
        public MyBankCard createFromParcel(Parcel in) {
            return new MyBankCard(in);
        }

        @Override
        public MyBankCard[] newArray(int size) {
            // Only allocates the array; its slots stay null until the caller fills them.
            return new MyBankCard[size];
        }
    };
}
