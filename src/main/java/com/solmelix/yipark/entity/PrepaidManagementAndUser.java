/*
 * Combines a user's prepaid record with the offering fields by extending PrepaidManagement. One
 * object therefore carries the inherited offering fields plus the user's name, phone, plate, time
 * window, price, timestamps and type. The subclass keeps its own copies of the offering's name,
 * info and id, and no member ties those copies to the inherited fields. All members are plain
 * getters and setters without checks.
 */
package com.solmelix.yipark.entity;

/**
 * 路单管理与用户
 */
public class PrepaidManagementAndUser extends PrepaidManagement {
    /**
     * prepaidUserId identifies this user-side record and is separate from the inherited
     * prepaidManagementId.
     */
    private Long prepaidUserId;//路单管理与用户id
    private String prepaidUserCarUserName;//路单管理与用户name
    private String prepaidUserPhone;//路单管理与用户电话
    private String prepaidUserCarNumber;//路单管理与用户车牌号码
    /**
     * The name, info and id fields here are independent of the inherited prepaidManagementName,
     * prepaidManagementInfo and prepaidManagementId. For example, after
     * setPrepaidManagementName("A"), getPrepaidUserPrepaidManagementName() still returns null
     * until it is set separately.
     */
    private String prepaidUserPrepaidManagementName;//路单管理与用户路单管理名
    private String prepaidUserPrepaidManagementInfo;//路单管理与用户路单管理信息
    /**
     * This field is an Integer, while the inherited prepaidManagementId is a Long. So
     * setPrepaidManagementId(5L) leaves this field null, and copying between the two needs a
     * conversion.
     */
    private Integer prepaidUserPrepaidManagementId;//路单管理与用户路单管理id
    /**
     * Start, end, request, check and pay times are all Strings, so their format and order are not
     * checked here.
     */
    private String prepaidUserStartTime;//路单管理与用户开始时间
    private String prepaidUserEndTime;//路单管理与用户结束时间
    /**
     * prepaidUserPrice is separate from the inherited prepaidManagementPrice, and the class
     * computes no relation between them.
     */
    private Double prepaidUserPrice;//路单管理与用户价格
    private String prepaidUserRequestTime;//路单管理与用户申请时间
    private String prepaidUserCheckTime;//路单管理与用户审核时间
    private String prepaidUserPayTime;//路单管理与用户支付时间
    /**
     * prepaidUserType is independent of the inherited prepaidManagementType, so each must be set
     * on its own.
     */
    private Integer prepaidUserType;//路单管理与用户类型


    public Long getPrepaidUserId() {
        return prepaidUserId;
    }

    public void setPrepaidUserId(Long prepaidUserId) {
        this.prepaidUserId = prepaidUserId;
    }

    public String getPrepaidUserCarUserName() {
        return prepaidUserCarUserName;
    }

    public void setPrepaidUserCarUserName(String prepaidUserCarUserName) {
        this.prepaidUserCarUserName = prepaidUserCarUserName;
    }

    public String getPrepaidUserPhone() {
        return prepaidUserPhone;
    }

    public void setPrepaidUserPhone(String prepaidUserPhone) {
        this.prepaidUserPhone = prepaidUserPhone;
    }

    public String getPrepaidUserCarNumber() {
        return prepaidUserCarNumber;
    }

    public void setPrepaidUserCarNumber(String prepaidUserCarNumber) {
        this.prepaidUserCarNumber = prepaidUserCarNumber;
    }

    public String getPrepaidUserPrepaidManagementName() {
        return prepaidUserPrepaidManagementName;
    }

    public void setPrepaidUserPrepaidManagementName(String prepaidUserPrepaidManagementName) {
        this.prepaidUserPrepaidManagementName = prepaidUserPrepaidManagementName;
    }

    public String getPrepaidUserStartTime() {
        return prepaidUserStartTime;
    }

    public void setPrepaidUserStartTime(String prepaidUserStartTime) {
        this.prepaidUserStartTime = prepaidUserStartTime;
    }

    public String getPrepaidUserEndTime() {
        return prepaidUserEndTime;
    }

    public void setPrepaidUserEndTime(String prepaidUserEndTime) {
        this.prepaidUserEndTime = prepaidUserEndTime;
    }

    public Double getPrepaidUserPrice() {
        return prepaidUserPrice;
    }

    public void setPrepaidUserPrice(Double prepaidUserPrice) {
        this.prepaidUserPrice = prepaidUserPrice;
    }

    public String getPrepaidUserRequestTime() {
        return prepaidUserRequestTime;
    }

    public void setPrepaidUserRequestTime(String prepaidUserRequestTime) {
        this.prepaidUserRequestTime = prepaidUserRequestTime;
    }

    public String getPrepaidUserCheckTime() {
        return prepaidUserCheckTime;
    }

    public void setPrepaidUserCheckTime(String prepaidUserCheckTime) {
        this.prepaidUserCheckTime = prepaidUserCheckTime;
    }

    public String getPrepaidUserPayTime() {
        return prepaidUserPayTime;
    }

    public void setPrepaidUserPayTime(String prepaidUserPayTime) {
        this.prepaidUserPayTime = prepaidUserPayTime;
    }

    public Integer getPrepaidUserType() {
        return prepaidUserType;
    }

    public void setPrepaidUserType(Integer prepaidUserType) {
        this.prepaidUserType = prepaidUserType;
    }

    public String getPrepaidUserPrepaidManagementInfo() {
        return prepaidUserPrepaidManagementInfo;
    }

    public void setPrepaidUserPrepaidManagementInfo(String prepaidUserPrepaidManagementInfo) {
        this.prepaidUserPrepaidManagementInfo = prepaidUserPrepaidManagementInfo;
    }

    public Integer getPrepaidUserPrepaidManagementId() {
        return prepaidUserPrepaidManagementId;
    }

    public void setPrepaidUserPrepaidManagementId(Integer prepaidUserPrepaidManagementId) {
        this.prepaidUserPrepaidManagementId = prepaidUserPrepaidManagementId;
    }
}
