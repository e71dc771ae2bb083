/*
 * Holds a user's profile, balances, binding flags and default address, all built from a server
 * JSON object by the static parse method. parse reads top-level keys, a nested "bind" object for
 * qq, sina and wechat, and an optional nested "defaultaddress" object that becomes a
 * DefaultAddress, filling each field through its setter. Some numeric-looking fields go through
 * NumberUtils.formatNumber first, and two "1"-flag strings become Booleans. clone gives a shallow
 * copy, so the copy and the original share the same DefaultAddress instance.
 */
package com.qualarel.smh.client.function.login.bean;

import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.utils.NumberUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用于存储用户信息
 *
 */
public class MemberModel implements Serializable, Cloneable {
	/**
	 * Log tag for parse, taken from the simple class name, so renaming the class changes it.
	 */
	private static final String TAG =MemberModel.class.getSimpleName();
	public String id;
	public String userId;
	public String mobile;
	public String sex;
	public String nickName;
	public String photo;// 照片
	public String brandId;
	public String brandName;
	public String modelId;
	public String modelName;
	public String detailId;
	public String detailName;
	public String balance;
	public String freezeBalance;
	public String mt;
	public String freezeMt;
	public String rankId;
	public String collect;
	public String loginToken;
	public String yanCode;
	public String isreg;
	public String state;
	private String link;
	private String needKnow;
	private String qid;
	private String rankName;
	public String type;
	public String openid;
	/**
	 * True only when the JSON key "paymentpwd" equals "1". parse sets it on both branches, so
	 * after a completed parse it is not null.
	 */
	private Boolean isSetWalletPsw;
	/**
	 * Set from the JSON key "binding". "1" gives true, and any other value, null included, gives
	 * false.
	 */
	private Boolean isBindCard;
	/**
	 * Default address. It stays null when the response has no "defaultaddress" object or that
	 * object is empty.
	 */
	private DefaultAddress bean;
	private String qq;
	private String sina;
	private String wechat;


	public void setId(String id) {
		this.id = id;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getType() {
		return type;
	}

	public String getOpenid() {
		return openid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setFreezeBalance(String freezeBalance) {
		this.freezeBalance = freezeBalance;
	}

	public void setMt(String mt) {
		this.mt = mt;
	}

	public void setFreezeMt(String freezeMt) {
		this.freezeMt = freezeMt;
	}

	public void setRankId(String rankId) {
		this.rankId = rankId;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public void setBoss(String boss) {
		this.boss = boss;
	}

	/**
	 * Declared after its setter, which Java allows for fields. parse fills it, but toString does
	 * not print it.
	 */
	private String boss;

	@Override
	public String toString() {
		return "MemberModel [id=" + id + ", userId=" + userId + ", mobile=" + mobile + ", sex=" + sex + ", nickName="
				+ nickName + ", photo=" + photo + ", brandId=" + brandId + ", brandname=" + brandName
				+ ", modelId=" + modelId + ", modelName=" + modelName + ", detailId=" + detailId
				+ ", detailName=" + detailName + ", balance=" + balance + ", freezeBalance=" + freezeBalance
				+ ", mt=" + mt + ", freezeMt=" + freezeMt + ", rankId=" + rankId + ", collect=" + collect
				+ ", loginToken=" + loginToken + ", yanCode=" + yanCode + ", isreg=" + isreg + ", state=" + state
				+ ", link=" + link + ", needknow=" + needKnow + ", qid=" + qid + ", rankname="
				+ rankName + ", type=" + type + ", openid=" + openid +", isSetWalletPsw="+isSetWalletPsw+", isBindCard="+isBindCard+", bean="+bean
				+", qq="+qq+", sina="+sina+", wechat="+wechat+"]";
	}

	public void setIsreg(String isreg) {
		this.isreg = isreg;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setSina(String sina) {
		this.sina = sina;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public void setBean(DefaultAddress bean) {
		this.bean = bean;
	}

	public Boolean getIsBindCard() {
		return isBindCard;
	}

	public void setIsBindCard(Boolean isBindCard) {
		this.isBindCard = isBindCard;
	}

	public Boolean getIsSetWalletPsw() {
		return isSetWalletPsw;
	}

	public void setRankName(String rankName) {
		this.rankName = rankName;
	}

	public void setIsSetWalletPsw(Boolean isSetWalletPsw) {
		this.isSetWalletPsw = isSetWalletPsw;
	}

	@Override
	public Object clone() {
		// super.clone copies every field reference. Because the class implements Cloneable, the
		// exception is not thrown, so the null result is not returned.
		MemberModel memberModel = null;
		try {
			memberModel = (MemberModel) super.clone();
		} catch (CloneNotSupportedException e) {}
		return memberModel;
	}

	public static MemberModel parse(JSONObject json) {
		LogUtil.log(TAG,"解析json数据");
		MemberModel memberModel = new MemberModel();
		JsonHelper jsonData = new JsonHelper(json);
		//绑定
		JSONObject bindJson = jsonData.getJsonObject("bind");
		JsonHelper bindHelper = new JsonHelper(bindJson);
		memberModel.setQq(bindHelper.getString("qq"));
		memberModel.setSina(bindHelper.getString("sina"));
		memberModel.setWechat(bindHelper.getString("wechat"));
		memberModel.setId(jsonData.getString("id"));
		memberModel.setUserId(jsonData.getString("userid"));
		memberModel.setMobile(jsonData.getString("mobile"));
		// sex, balance, freezebalance, mt, freezemt and rankid pass through
		// NumberUtils.formatNumber before storage. The other strings are stored as the server sent
		// them.
		memberModel.setSex(NumberUtils.formatNumber(jsonData.getString("sex")));
		memberModel.setNickName(jsonData.getString("nickname"));
		memberModel.setPhoto(jsonData.getString("photo"));
		memberModel.setBrandId(jsonData.getString("brandid"));
		memberModel.setBrandName(jsonData.getString("brandname"));
		memberModel.setModelId(jsonData.getString("modelid"));
		memberModel.setModelName(jsonData.getString("modelname"));
		memberModel.setDetailId(jsonData.getString("detailid"));
		memberModel.setDetailName(jsonData.getString("detailname"));
		memberModel.setRankName(jsonData.getString("rankname"));
		memberModel.setBalance(NumberUtils.formatNumber(jsonData.getString("balance")));
		memberModel.setFreezeBalance(NumberUtils.formatNumber(jsonData.getString("freezebalance")));
		memberModel.setMt(NumberUtils.formatNumber(jsonData.getString("mt")));
		memberModel.setFreezeMt(NumberUtils.formatNumber(jsonData.getString("freezemt")));
		memberModel.setRankId(NumberUtils.formatNumber(jsonData.getString("rankid")));
		memberModel.setCollect(jsonData.getString("collect"));
		memberModel.setLoginToken(jsonData.getString("logintoken"));
		memberModel.setIsreg(jsonData.getString("isreg"));
		memberModel.setBoss(jsonData.getString("boss"));

		// The wallet-password flag arrives as a string, and only the exact value "1" means set.
		// "0", "true" or an empty string all give false.
		String paymentpwd = jsonData.getString("paymentpwd");
		if(paymentpwd.equals("1")){
			memberModel.setIsSetWalletPsw(true);
		}else {
			memberModel.setIsSetWalletPsw(false);
		}

		String bindCard= jsonData.getString("binding");
		if ("1".equals(bindCard)){
			memberModel.setIsBindCard(true);
		}else {
			memberModel.setIsBindCard(false);
		}
		memberModel.setLink(jsonData.getString("link"));
		memberModel.setNeedKnow(jsonData.getString("needknow"));
		memberModel.setQid(jsonData.getString("qid"));

		// The address is built only when the object exists and has at least one key. An empty {}
		// leaves bean null instead of creating a blank DefaultAddress.
		JSONObject beanJson = jsonData.getJsonObject("defaultaddress");
		if (beanJson!=null&&beanJson.length()!=0) {
			JsonHelper addressHelper = new JsonHelper(beanJson);

			String acceptName = addressHelper.getString("accept_name");
			String address = addressHelper.getString("address");
			String mobile = addressHelper.getString("mobile");
			String zip = addressHelper.getString("zip");
			boolean isDefault = addressHelper.getBoolean("default");
			String addressId = addressHelper.getString("id");
			// The three names are joined with no separator, so provincename "A", cityname "B" and
			// areaname "C" give "ABC". The matching ids are kept separately in provinceId, cityId
			// and areaId.
			String addressInfo =addressHelper.getString("provincename") +addressHelper.getString("cityname")+addressHelper.getString("areaname");
			String provinceId = addressHelper.getString("province");
			String cityId = addressHelper.getString("city");
			String areaId = addressHelper.getString("area");
			// The argument order must match the constructor exactly. Most of these values are
			// Strings, so swapping two of them would still compile.
			DefaultAddress bean = new DefaultAddress(acceptName,address,mobile,zip,isDefault
					,addressId,addressInfo,provinceId,cityId,areaId);
			memberModel.setBean(bean);
		}

		// The model is returned even when keys are missing. Fields for absent keys hold whatever
		// JsonHelper.getString yields for them.
		return memberModel;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setNeedKnow(String needKnow) {
		this.needKnow = needKnow;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}
}
