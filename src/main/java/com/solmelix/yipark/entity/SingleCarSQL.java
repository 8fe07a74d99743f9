/*
 * Holds a flat set of values about one car record: route and space, plate, entry and exit times,
 * charges, photo and video references, card and coupon ids, and trading-record fields. Each field
 * is private and reached only through a plain getter and setter pair, with no logic, validation or
 * links between fields. A caller creates it with the implicit no-arg constructor, fills it with
 * setters and reads it back with getters, and the calls need no particular order.
 */
package com.solmelix.yipark.entity;

import java.util.Date;

/**
 * No constructor is declared, so Java supplies a public no-arg one and every field starts as null;
 * equals and hashCode are not overridden, so two instances holding the same values still compare
 * unequal.
 */
public class SingleCarSQL {
	
	/**
	 * singleCarId is a Long while the card and coupon ids below are Integer, so a value cannot be
	 * moved between them without conversion.
	 */
	private Long singleCarId;
	private String singleCarCameraIp;
	private String singleCarRouteName;
	private String routeNameId;
	private String singleCarTruckSpace;
	private String singleCarLicensePlate;
	/**
	 * The three Date fields keep whatever reference the setter receives, and the getters return
	 * that same object, so calling setTime on a returned Date also changes this instance.
	 */
	private Date singleCarStartTime;
	private Date singleCarEndTime;
	private Date singleCarTime;
	/**
	 * Price, paid and the trading price are boxed Doubles that stay null until set; unboxing a
	 * null, as in double p = getSingleCarPrice() on a fresh object, throws NullPointerException.
	 */
	private Double singleCarPrice;
	private Double singleCarPaid;
	private Integer singleCarType;
	private String routeLocationName;
	private String userNickname;
	/**
	 * The four full-size photo fields and their four _small counterparts are independent, so
	 * setting photo1 leaves photo1_small untouched and callers must fill each pair themselves.
	 */
	private String photo1;
	private String photo2;
	private String photo3;
	private String photo4;
	private String photo1_small;
	private String photo2_small;
	private String photo3_small;
	private String photo4_small;
	/**
	 * Because of the underscore, bean introspection names these properties
	 * singleCarDetailsVideo_in and singleCarDetailsVideo_out, matching the getter and setter
	 * names.
	 */
	private String singleCarDetailsVideo_in;
	private String singleCarDetailsVideo_out;
	private String routeDetails;
	private Integer singleCarDetailsType;
	private String monthCardName;
	/**
	 * The discount card, prepaid card and coupon ids are three separate nullable fields, and
	 * nothing here stops more than one being set or requires any of them.
	 */
	private Integer discountCardId;
	private Integer prepaidCardId;
	private Integer couponId;
	/**
	 * tradingRecordTime is a String, unlike the Date start, end and record times, so any parsing
	 * or formatting is left to the caller.
	 */
	private String tradingRecordTime;
	private String prePaidManagementName;
	private Integer arrears;
	private String singleCarDetailsLicensePlateImage;
	/**
	 * stayTime is stored text and is not derived: changing singleCarStartTime or singleCarEndTime
	 * does not update it, and only setStayTime changes it.
	 */
	private String stayTime;
	private Integer singleCarSpecialCarType;
	/**
	 * tradingRecordStatus and singleCarSpecialCarType are raw Integers with no range check, so
	 * their setters accept any int, including negative ones.
	 */
	private Integer tradingRecordStatus;
	private String transactionId;
	private Double tradingRecordPrice;
	
	
	/**
	 * Returns the stored trading price as is, and no code here ties it to singleCarPrice or
	 * singleCarPaid, so the three can hold different amounts.
	 */
	public Double getTradingRecordPrice() {
		return tradingRecordPrice;
	}
	public void setTradingRecordPrice(Double tradingRecordPrice) {
		this.tradingRecordPrice = tradingRecordPrice;
	}
	public Long getSingleCarId() {
		return singleCarId;
	}
	public void setSingleCarId(Long singleCarId) {
		this.singleCarId = singleCarId;
	}
	public String getSingleCarCameraIp() {
		return singleCarCameraIp;
	}
	public void setSingleCarCameraIp(String singleCarCameraIp) {
		this.singleCarCameraIp = singleCarCameraIp;
	}
	public String getSingleCarRouteName() {
		return singleCarRouteName;
	}
	public void setSingleCarRouteName(String singleCarRouteName) {
		this.singleCarRouteName = singleCarRouteName;
	}
	public String getRouteNameId() {
		return routeNameId;
	}
	public void setRouteNameId(String routeNameId) {
		this.routeNameId = routeNameId;
	}
	public String getRouteLocationName() {
		return routeLocationName;
	}
	public void setRouteLocationName(String routeLocationName) {
		this.routeLocationName = routeLocationName;
	}
	public String getSingleCarTruckSpace() {
		return singleCarTruckSpace;
	}
	public void setSingleCarTruckSpace(String singleCarTruckSpace) {
		this.singleCarTruckSpace = singleCarTruckSpace;
	}
	public String getSingleCarLicensePlate() {
		return singleCarLicensePlate;
	}
	public void setSingleCarLicensePlate(String singleCarLicensePlate) {
		this.singleCarLicensePlate = singleCarLicensePlate;
	}
	public Date getSingleCarStartTime() {
		return singleCarStartTime;
	}
	public void setSingleCarStartTime(Date singleCarStartTime) {
		this.singleCarStartTime = singleCarStartTime;
	}
	public Date getSingleCarEndTime() {
		return singleCarEndTime;
	}
	public void setSingleCarEndTime(Date singleCarEndTime) {
		this.singleCarEndTime = singleCarEndTime;
	}
	public Date getSingleCarTime() {
		return singleCarTime;
	}
	public void setSingleCarTime(Date singleCarTime) {
		this.singleCarTime = singleCarTime;
	}
	public Double getSingleCarPrice() {
		return singleCarPrice;
	}
	public void setSingleCarPrice(Double singleCarPrice) {
		this.singleCarPrice = singleCarPrice;
	}
	public Double getSingleCarPaid() {
		return singleCarPaid;
	}
	public void setSingleCarPaid(Double singleCarPaid) {
		this.singleCarPaid = singleCarPaid;
	}
	public Integer getSingleCarType() {
		return singleCarType;
	}
	public void setSingleCarType(Integer singleCarType) {
		this.singleCarType = singleCarType;
	}
	public String getUserNickname() {
		return userNickname;
	}
	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}
	public String getPhoto1() {
		return photo1;
	}
	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}
	public String getPhoto2() {
		return photo2;
	}
	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}
	public String getPhoto3() {
		return photo3;
	}
	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}
	public String getPhoto4() {
		return photo4;
	}
	public void setPhoto4(String photo4) {
		this.photo4 = photo4;
	}
	public String getPhoto1_small() {
		return photo1_small;
	}
	public void setPhoto1_small(String photo1_small) {
		this.photo1_small = photo1_small;
	}
	public String getPhoto2_small() {
		return photo2_small;
	}
	public void setPhoto2_small(String photo2_small) {
		this.photo2_small = photo2_small;
	}
	public String getPhoto3_small() {
		return photo3_small;
	}
	public void setPhoto3_small(String photo3_small) {
		this.photo3_small = photo3_small;
	}
	public String getPhoto4_small() {
		return photo4_small;
	}
	public void setPhoto4_small(String photo4_small) {
		this.photo4_small = photo4_small;
	}
	public String getSingleCarDetailsVideo_in() {
		return singleCarDetailsVideo_in;
	}
	public void setSingleCarDetailsVideo_in(String singleCarDetailsVideo_in) {
		this.singleCarDetailsVideo_in = singleCarDetailsVideo_in;
	}
	public String getSingleCarDetailsVideo_out() {
		return singleCarDetailsVideo_out;
	}
	public void setSingleCarDetailsVideo_out(String singleCarDetailsVideo_out) {
		this.singleCarDetailsVideo_out = singleCarDetailsVideo_out;
	}
	public String getRouteDetails() {
		return routeDetails;
	}
	public void setRouteDetails(String routeDetails) {
		this.routeDetails = routeDetails;
	}
	public Integer getSingleCarDetailsType() {
		return singleCarDetailsType;
	}
	public void setSingleCarDetailsType(Integer singleCarDetailsType) {
		this.singleCarDetailsType = singleCarDetailsType;
	}
	public String getMonthCardName() {
		return monthCardName;
	}
	public void setMonthCardName(String monthCardName) {
		this.monthCardName = monthCardName;
	}
	public String getTradingRecordTime() {
		return tradingRecordTime;
	}
	public void setTradingRecordTime(String tradingRecordTime) {
		this.tradingRecordTime = tradingRecordTime;
	}
	public String getPrePaidManagementName() {
		return prePaidManagementName;
	}
	public void setPrePaidManagementName(String prePaidManagementName) {
		this.prePaidManagementName = prePaidManagementName;
	}
	public Integer getArrears() {
		return arrears;
	}
	public void setArrears(Integer arrears) {
		this.arrears = arrears;
	}
	public String getSingleCarDetailsLicensePlateImage() {
		return singleCarDetailsLicensePlateImage;
	}
	public void setSingleCarDetailsLicensePlateImage(
			String singleCarDetailsLicensePlateImage) {
		this.singleCarDetailsLicensePlateImage = singleCarDetailsLicensePlateImage;
	}
	public String getStayTime() {
		return stayTime;
	}
	public void setStayTime(String stayTime) {
		this.stayTime = stayTime;
	}
	public Integer getSingleCarSpecialCarType() {
		return singleCarSpecialCarType;
	}
	public void setSingleCarSpecialCarType(Integer singleCarSpecialCarType) {
		this.singleCarSpecialCarType = singleCarSpecialCarType;
	}
	public Integer getTradingRecordStatus() {
		return tradingRecordStatus;
	}
	public void setTradingRecordStatus(Integer tradingRecordStatus) {
		this.tradingRecordStatus = tradingRecordStatus;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public Integer getDiscountCardId() {
		return discountCardId;
	}
	public void setDiscountCardId(Integer discountCardId) {
		this.discountCardId = discountCardId;
	}
	public Integer getPrepaidCardId() {
		return prepaidCardId;
	}
	public void setPrepaidCardId(Integer prepaidCardId) {
		this.prepaidCardId = prepaidCardId;
	}
	public Integer getCouponId() {
		return couponId;
	}
	public void setCouponId(Integer couponId) {
		this.couponId = couponId;
	}
	
}
