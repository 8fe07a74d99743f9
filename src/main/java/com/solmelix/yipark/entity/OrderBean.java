/*
 * Carries an order's fields as private values filled in through setters. Price is the only field
 * with a getter, so the others can be written but not read back through this class. Boxed fields
 * stay null until set, while number is a primitive and starts at 0.
 */
package com.solmelix.yipark.entity;

/**
 * Plain holder with no logic. Gson sends it as the order request body, field names as keys.
 */
public class OrderBean {
	
	private String userId;
	private String carNumber;
	private String startTime;
	private String endTime;
	private Double price;
	private String phone;
	private String type;
	private String idNumber;
	private String streetId;
	/**
	 * Boxed, so an order that never sets it keeps null rather than 0.
	 */
	private Integer couponId;
	private String payType;
	private int number;
	private String userName;
	private String userDiscountId;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}
	public void setStreetId(String streetId) {
		this.streetId = streetId;
	}
	public void setCouponId(Integer couponId) {
		this.couponId = couponId;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserDiscountId(String userDiscountId) {
		this.userDiscountId = userDiscountId;
	}
}
