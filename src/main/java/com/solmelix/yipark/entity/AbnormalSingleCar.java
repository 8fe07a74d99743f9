/*
 * Holds one reported bicycle fault as a plain mutable record. The report side (vehicle id, plate,
 * type, report time, details, registration id) and the handling side (result, handling time,
 * handler, result details) are independent fields. A startTime/endTime pair bounds a date-range
 * query and describes no stored report. Every member is a bare getter or setter with no
 * validation, defaults or derived values, so each field reads null until set and keeps whatever a
 * caller puts in.
 */
package com.solmelix.yipark.entity;

import java.util.Date;

/**
 * 异常单车
 */
public class AbnormalSingleCar {
    /**
     * Boxed Integer rather than int, so a report without an id can carry null here instead of 0.
     */
    private Integer abnormalSingleCarId;//异常单车id
    private Integer abnormalSingleCarSingleCarId;//异常单车车辆id
    private String abnormalSingleCarLicenseplate;//异常单车车牌号码
    /**
     * Both the type and the result codes are raw Integers, and this class limits neither to a
     * fixed set of values.
     */
    private Integer abnormalSingleCarType;//异常单车异常类型
    private Date abnormalSingleCarUpTime;//异常单车上报时间
    private Integer abnormalSingleCarResult;//异常单车上报结果
    /**
     * The handling time is not checked against the report time, so a value earlier than
     * abnormalSingleCarUpTime is accepted as is.
     */
    private Date abnormalSingleCarDoTime;//异常单车处理时间
    private String abnormalSingleCarAdminName;//异常单车处理人员
    private String abnormalSingleCarUpDetails;//异常单车上报详情
    private String abnormalSingleCarResultDetails;//异常单车结果详情
    private String abnormalSingleCarRegistrationId;//异常单车注册id
    /**
     * Query bounds share the object with the record fields, so one instance can serve as a filter.
     * The two bounds are never compared, so a startTime after endTime is kept unchanged.
     */
    private Date startTime;//查询开始时间
    private Date endTime;//查询结束时间

    public Integer getAbnormalSingleCarId() {
        return abnormalSingleCarId;
    }

    public void setAbnormalSingleCarId(Integer abnormalSingleCarId) {
        this.abnormalSingleCarId = abnormalSingleCarId;
    }

    public Integer getAbnormalSingleCarSingleCarId() {
        return abnormalSingleCarSingleCarId;
    }

    public void setAbnormalSingleCarSingleCarId(Integer abnormalSingleCarSingleCarId) {
        this.abnormalSingleCarSingleCarId = abnormalSingleCarSingleCarId;
    }

    public String getAbnormalSingleCarLicenseplate() {
        return abnormalSingleCarLicenseplate;
    }

    public void setAbnormalSingleCarLicenseplate(String abnormalSingleCarLicenseplate) {
        this.abnormalSingleCarLicenseplate = abnormalSingleCarLicenseplate;
    }

    public Integer getAbnormalSingleCarType() {
        return abnormalSingleCarType;
    }

    public void setAbnormalSingleCarType(Integer abnormalSingleCarType) {
        this.abnormalSingleCarType = abnormalSingleCarType;
    }

    /**
     * Returns the stored Date instance itself, not a copy, so a caller that mutates it also alters
     * this record. The same holds for the other Date getters and setters.
     */
    public Date getAbnormalSingleCarUpTime() {
        return abnormalSingleCarUpTime;
    }

    public void setAbnormalSingleCarUpTime(Date abnormalSingleCarUpTime) {
        this.abnormalSingleCarUpTime = abnormalSingleCarUpTime;
    }

    public Integer getAbnormalSingleCarResult() {
        return abnormalSingleCarResult;
    }

    public void setAbnormalSingleCarResult(Integer abnormalSingleCarResult) {
        this.abnormalSingleCarResult = abnormalSingleCarResult;
    }

    public Date getAbnormalSingleCarDoTime() {
        return abnormalSingleCarDoTime;
    }

    public void setAbnormalSingleCarDoTime(Date abnormalSingleCarDoTime) {
        this.abnormalSingleCarDoTime = abnormalSingleCarDoTime;
    }

    public String getAbnormalSingleCarAdminName() {
        return abnormalSingleCarAdminName;
    }

    public void setAbnormalSingleCarAdminName(String abnormalSingleCarAdminName) {
        this.abnormalSingleCarAdminName = abnormalSingleCarAdminName;
    }

    public String getAbnormalSingleCarUpDetails() {
        return abnormalSingleCarUpDetails;
    }

    public void setAbnormalSingleCarUpDetails(String abnormalSingleCarUpDetails) {
        this.abnormalSingleCarUpDetails = abnormalSingleCarUpDetails;
    }
    public String getAbnormalSingleCarResultDetails() {
        return abnormalSingleCarResultDetails;
    }

    public void setAbnormalSingleCarResultDetails(String abnormalSingleCarResultDetails) {
        this.abnormalSingleCarResultDetails = abnormalSingleCarResultDetails;
    }

    public String getAbnormalSingleCarRegistrationId() {
        return abnormalSingleCarRegistrationId;
    }

    public void setAbnormalSingleCarRegistrationId(String abnormalSingleCarRegistrationId) {
        this.abnormalSingleCarRegistrationId = abnormalSingleCarRegistrationId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
