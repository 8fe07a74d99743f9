/*
 * Groups a month card's catalogue fields (price, discount, validity length, street) with fields
 * for a licence plate, a time window and a review outcome, all in one mutable bean. Every member
 * is a plain getter or setter without checks. A field stays null until set, and none is derived
 * from another.
 */
package com.solmelix.yipark.entity;

/**
 * 月卡
 */
public class MonthCard {
    private Long monthCardId;//月卡id
    private String monthCardName;//月卡名称
    /**
     * couponId is an Integer while monthCardId is a Long, so the two ids cannot be compared or
     * assigned directly without conversion.
     */
    private Integer couponId;// 优惠券id
    /**
     * The street id is a String and streetName is held separately, so setting one never fills in
     * the other.
     */
    private String streetNameId;//街道名id
    /**
     * Price and discount value are Doubles, and the class applies no discount. Combining
     * monthCardPrice with monthDiscountType and monthDiscountValue is left to callers.
     */
    private Double monthCardPrice;//月卡价格
    private Integer monthCardStatus;//月卡状态
    private Integer monthCardType;//月卡类型
    private Integer monthCardTime;//月卡有效期
    private Integer monthDiscountType;//月卡优惠类型
    private Double monthDiscountValue;//月卡优惠值
    /**
     * isValid, valid and whether are three unrelated Integer fields, and status is separate from
     * monthCardStatus. Writing any one leaves the others as they were, so code that reads one must
     * be sure the writer set that same field.
     */
    private Integer isValid;//月卡是否有效
    private Double accessLimit;//月卡进出限制
    /**
     * usableTimes and monthCardTime are bare Integers, and this class fixes no unit for either.
     */
    private Integer usableTimes;//可用时长
    private String explain;//说明
    private String streetName;//小区名
    private String streetPhoto;//图片
    private String licensePlate;//车牌号码
    /**
     * Start, end and check times are kept as Strings, not dates, so no format or ordering is
     * enforced. An endTime before startTime is stored as given.
     */
    private String startTime;//开始时间
    private String endTime;//结束时间
    private String reason;//原因
    private Integer whether;//是否有效
    private Integer valid;//是否有效
    private Integer status;//状态
    private String checkTime;// 审核日期
    /**
     * needToAudit is a boxed Integer, so a null must be handled apart from any value that was
     * actually set.
     */
    private Integer needToAudit;//是否需要人工审核

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCouponId() {
        return couponId;
    }

    public void setCouponId(Integer couponId) {
        this.couponId = couponId;
    }

    public Integer getWhether() {
        return whether;
    }

    public void setWhether(Integer whether) {
        this.whether = whether;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public Integer getValid() {
        return valid;
    }

    public void setValid(Integer valid) {
        this.valid = valid;
    }

    public Long getMonthCardId() {
        return monthCardId;
    }

    public void setMonthCardId(Long monthCardId) {
        this.monthCardId = monthCardId;
    }

    public String getMonthCardName() {
        return monthCardName;
    }

    public void setMonthCardName(String monthCardName) {
        this.monthCardName = monthCardName;
    }

    public String getStreetNameId() {
        return streetNameId;
    }

    public void setStreetNameId(String streetNameId) {
        this.streetNameId = streetNameId;
    }

    public Double getMonthCardPrice() {
        return monthCardPrice;
    }

    public void setMonthCardPrice(Double monthCardPrice) {
        this.monthCardPrice = monthCardPrice;
    }

    public Integer getMonthCardStatus() {
        return monthCardStatus;
    }

    public void setMonthCardStatus(Integer monthCardStatus) {
        this.monthCardStatus = monthCardStatus;
    }

    public Integer getMonthCardType() {
        return monthCardType;
    }

    public void setMonthCardType(Integer monthCardType) {
        this.monthCardType = monthCardType;
    }

    public Integer getMonthCardTime() {
        return monthCardTime;
    }

    public void setMonthCardTime(Integer monthCardTime) {
        this.monthCardTime = monthCardTime;
    }

    public Integer getMonthDiscountType() {
        return monthDiscountType;
    }

    public void setMonthDiscountType(Integer monthDiscountType) {
        this.monthDiscountType = monthDiscountType;
    }

    public Double getMonthDiscountValue() {
        return monthDiscountValue;
    }

    public void setMonthDiscountValue(Double monthDiscountValue) {
        this.monthDiscountValue = monthDiscountValue;
    }

    public Integer getIsValid() {
        return isValid;
    }

    public void setIsValid(Integer isValid) {
        this.isValid = isValid;
    }

    public Integer getUsableTimes() {
        return usableTimes;
    }

    public void setUsableTimes(Integer usableTimes) {
        this.usableTimes = usableTimes;
    }

    public Double getAccessLimit() {
        return accessLimit;
    }

    public void setAccessLimit(Double accessLimit) {
        this.accessLimit = accessLimit;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetPhoto() {
        return streetPhoto;
    }

    public void setStreetPhoto(String streetPhoto) {
        this.streetPhoto = streetPhoto;
    }

    public Integer getNeedToAudit() {
        return needToAudit;
    }

    public void setNeedToAudit(Integer needToAudit) {
        this.needToAudit = needToAudit;
    }
}
