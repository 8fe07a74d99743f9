/*
 * Holds one parking user's account, WeChat identifiers, name, plate, registration time and profile
 * image link as a mutable bean. It has only getters and setters, with no checks or conversions.
 */
package com.solmelix.yipark.entity;

/**
 * 停车用户
 */
public class ParkUser {
    private Long parkUserId;//停车用户id
    private String parkUserAccount;//停车用户账号
    /**
     * The password is stored and returned exactly as set. This class does not transform it, so
     * callers get back whatever form they stored.
     */
    private String parkUserPassword;//停车用户密码
    /**
     * The WeChat id and the openid are two separate fields, and setting one does not populate the
     * other.
     */
    private String parkUserWeChatId;//停车用户微信id
    private String weChatOpenId;//停车用户微信openid
    private String parkUserName;//停车用户名称
    private String parkUserLicensePlate;//停车用户车牌号
    /**
     * Registration time is a String, so no date format is enforced, and comparing two values
     * compares text rather than instants.
     */
    private String parkUserRegistrationTime;//停车用户注册时间
    /**
     * headImgUrl is read and written like the other fields, and nothing checks that its value is a
     * URL.
     */
    private String headImgUrl;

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

    public Long getParkUserId() {
        return parkUserId;
    }

    public void setParkUserId(Long parkUserId) {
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
