/*
 * Holds a set of address fields that only the constructor assigns; with no getters or setters
 * here, toString is the only way their values leave the object. Because the class is Serializable
 * and declares no serialVersionUID, renaming, adding or retyping a field changes the computed
 * serial version, so already stored data may fail to read.
 */
package com.qualarel.smh.client.function.login.bean;

import java.io.Serializable;

/**
 * The user's default shipping address, kept in MemberModel. MemberModel is stored Java-serialized,
 * so this is Serializable too.
 */
public class DefaultAddress implements Serializable {
	private String acceptName;
	private String address;
	private String mobile;
	private String zip;
	private boolean isDefault;
	private String addressId;
	/**
	 * Province, city and area names joined.
	 */
	private String addressInfo;
	private String provinceId;
	private String cityId;
	private String areaId;

	public DefaultAddress(String acceptName, String address, String mobile, String zip, boolean isDefault,
			String addressId, String addressInfo, String provinceId, String cityId, String areaId) {
		this.acceptName = acceptName;
		this.address = address;
		this.mobile = mobile;
		this.zip = zip;
		this.isDefault = isDefault;
		this.addressId = addressId;
		this.addressInfo = addressInfo;
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.areaId = areaId;
	}

	@Override
	public String toString() {
		// Prints every field, including name, mobile and street address, so the full contact shows
		// wherever this string is logged.
		return "DefaultAddress [acceptName=" + acceptName + ", address=" + address + ", mobile=" + mobile
				+ ", zip=" + zip + ", isDefault=" + isDefault + ", addressId=" + addressId + ", addressInfo="
				+ addressInfo + ", provinceId=" + provinceId + ", cityId=" + cityId + ", areaId=" + areaId + "]";
	}
}
