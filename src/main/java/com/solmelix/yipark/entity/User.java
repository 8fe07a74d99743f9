/*
 * Holds a user's account data as private fields with plain getters and setters: id, login account,
 * password, name, plate, avatar URL, registration time, WeChat ids and balance. The setters store
 * values without checks, and fields stay null until set.
 */
package com.solmelix.yipark.entity;

public class User {
	
	/**
	 * The balance is a nullable Double, so unboxing it before setAccountBalance runs throws
	 * NullPointerException, and only the setter changes it.
	 */
	private Double accountBalance;
	/**
	 * The registration time is kept as a String, so ordering or date arithmetic requires the
	 * caller to parse it first.
	 */
	private String parkUserRegistrationTime;
	private String headImgUrl;
	private String parkUserId;
	private String parkUserAccount;
	private String parkUserPassword;
	private String parkUserWeChatId;
	private String weChatOpenId;
	private String parkUserName;
	/**
	 * Each user holds a single licence plate string.
	 */
	private String parkUserLicensePlate;
	
	public Double getAccountBalance() {
		return accountBalance;
	}
	public void setAccountBalance(Double accountBalance) {
		this.accountBalance = accountBalance;
	}
	public String getParkUserRegistrationTime() {
		return parkUserRegistrationTime;
	}
	public void setParkUserRegistrationTime(String parkUserRegistrationTime) {
		this.parkUserRegistrationTime = parkUserRegistrationTime;
	}
	public String getHeadImgUrl() {
		return headImgUrl;
	}
	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
	public String getParkUserId() {
		return parkUserId;
	}
	public void setParkUserId(String parkUserId) {
		this.parkUserId = parkUserId;
	}
	public String getParkUserAccount() {
		return parkUserAccount;
	}
	public void setParkUserAccount(String parkUserAccount) {
		this.parkUserAccount = parkUserAccount;
	}
	public String getParkUserPassword() {
		return parkUserPassword;
	}
	public void setParkUserPassword(String parkUserPassword) {
		this.parkUserPassword = parkUserPassword;
	}
	public String getParkUserWeChatId() {
		return parkUserWeChatId;
	}
	public void setParkUserWeChatId(String parkUserWeChatId) {
		this.parkUserWeChatId = parkUserWeChatId;
	}
	public String getWeChatOpenId() {
		return weChatOpenId;
	}
	public void setWeChatOpenId(String weChatOpenId) {
		this.weChatOpenId = weChatOpenId;
	}
	public String getParkUserName() {
		return parkUserName;
	}
	public void setParkUserName(String parkUserName) {
		this.parkUserName = parkUserName;
	}
	public String getParkUserLicensePlate() {
		return parkUserLicensePlate;
	}
	public void setParkUserLicensePlate(String parkUserLicensePlate) {
		this.parkUserLicensePlate = parkUserLicensePlate;
	}
	
	
}
