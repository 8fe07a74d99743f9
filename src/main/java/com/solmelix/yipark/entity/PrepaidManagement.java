/*
 * Describes one prepaid route offering (name, route name, price, photo, info text and a type code)
 * as a mutable bean whose getters and setters do no validation. PrepaidManagementAndUser extends
 * this class, so every field here is also carried by that subclass.
 */
package com.solmelix.yipark.entity;

/**
 * 路单管理
 */
public class PrepaidManagement {
    /**
     * The id here is a Long, while the subclass's own reference to an offering is an Integer, so
     * comparing the two needs a conversion.
     */
    private Long prepaidManagementId;//路单管理id
    private String prepaidManagementName;//路单管理名
    private String prepaidManagementRouteName;//路单管理路线名
    /**
     * Price is a Double with no rounding or range check, so a negative or zero value is stored
     * unchanged.
     */
    private Double prepaidManagementPrice;//路单管理价格
    private String prepaidManagementPhoto;//路单管理图片
    private String prepaidManagementInfo;//路单管理信息
    /**
     * The type is a raw Integer code, and this class defines no allowed values for it.
     */
    private Integer prepaidManagementType;//路单管理类型

    public Long getPrepaidManagementId() {
        return prepaidManagementId;
    }

    public void setPrepaidManagementId(Long prepaidManagementId) {
        this.prepaidManagementId = prepaidManagementId;
    }

    public String getPrepaidManagementName() {
        return prepaidManagementName;
    }

    public void setPrepaidManagementName(String prepaidManagementName) {
        this.prepaidManagementName = prepaidManagementName;
    }

    public String getPrepaidManagementRouteName() {
        return prepaidManagementRouteName;
    }

    public void setPrepaidManagementRouteName(String prepaidManagementRouteName) {
        this.prepaidManagementRouteName = prepaidManagementRouteName;
    }

    public Double getPrepaidManagementPrice() {
        return prepaidManagementPrice;
    }

    public void setPrepaidManagementPrice(Double prepaidManagementPrice) {
        this.prepaidManagementPrice = prepaidManagementPrice;
    }

    public String getPrepaidManagementPhoto() {
        return prepaidManagementPhoto;
    }

    public void setPrepaidManagementPhoto(String prepaidManagementPhoto) {
        this.prepaidManagementPhoto = prepaidManagementPhoto;
    }

    public String getPrepaidManagementInfo() {
        return prepaidManagementInfo;
    }

    public void setPrepaidManagementInfo(String prepaidManagementInfo) {
        this.prepaidManagementInfo = prepaidManagementInfo;
    }

    public Integer getPrepaidManagementType() {
        return prepaidManagementType;
    }

    public void setPrepaidManagementType(Integer prepaidManagementType) {
        this.prepaidManagementType = prepaidManagementType;
    }
}
