/*
 * Carries one camera's settings and its parking-space counts as a mutable bean. Each field is read
 * and written by its own getter and setter with no checks, so unset values stay null.
 */
package com.solmelix.yipark.entity;

/**
 * 摄像机
 */
public class Camera {
    private Long cameraId;//摄像机id
    private String cameraName;//摄像机名
    /**
     * isEnable is an Integer flag, not a boolean, so any number or null may be stored.
     */
    private Integer isEnable;//摄像机是否启用
    private Double cameraLng;//摄像机预设的经度
    private Double cameraLat;//摄像机预设的纬度
    /**
     * The total, free and used counts are three separate fields, and nothing here keeps free plus
     * used equal to total. For example, setting total to 10 and free to 4 leaves used at its old
     * value until it is set too.
     */
    private Integer parkSpaceTotal;//摄像机可检测停车位的总数
    private Integer parkSpaceFreeTotal;//摄像机可检测停车位的空闲数
    private Integer parkSpaceUsedTotal;//摄像机可检测停车位的占用数



    public Long getCameraId() {
        return cameraId;
    }

    public void setCameraId(Long cameraId) {
        this.cameraId = cameraId;
    }

    public Integer getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(Integer isEnable) {
        this.isEnable = isEnable;
    }

    public Double getCameraLat() {
        return cameraLat;
    }

    public void setCameraLat(Double cameraLat) {
        this.cameraLat = cameraLat;
    }


    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public Double getCameraLng() {
        return cameraLng;
    }

    public void setCameraLng(Double cameraLng) {
        this.cameraLng = cameraLng;
    }

    public Integer getParkSpaceTotal() {
        return parkSpaceTotal;
    }

    public void setParkSpaceTotal(Integer parkSpaceTotal) {
        this.parkSpaceTotal = parkSpaceTotal;
    }

    public Integer getParkSpaceFreeTotal() {
        return parkSpaceFreeTotal;
    }

    public void setParkSpaceFreeTotal(Integer parkSpaceFreeTotal) {
        this.parkSpaceFreeTotal = parkSpaceFreeTotal;
    }

    public Integer getParkSpaceUsedTotal() {
        return parkSpaceUsedTotal;
    }

    public void setParkSpaceUsedTotal(Integer parkSpaceUsedTotal) {
        this.parkSpaceUsedTotal = parkSpaceUsedTotal;
    }
}
