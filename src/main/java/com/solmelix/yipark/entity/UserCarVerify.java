package com.solmelix.yipark.entity;

/**
 * Plain holder with no logic. Gson sends it as the car binding request body.
 */
public class UserCarVerify {
	
	private String userId;
	private String plate;
	private String platePhoto;
	private String driverLicensePhoto;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setPlate(String plate) {
		this.plate = plate;
	}
	public void setPlatePhoto(String platePhoto) {
		this.platePhoto = platePhoto;
	}
	public void setDriverLicensePhoto(String driverLicensePhoto) {
		this.driverLicensePhoto = driverLicensePhoto;
	}
}
