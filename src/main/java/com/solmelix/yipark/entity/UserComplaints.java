/*
 * Holds a complaint's fields, written through setters with no getters: the user, a description, a
 * plate, a status code and four separate photo values.
 */
package com.solmelix.yipark.entity;

/**
 * Plain holder with no logic. Gson sends it as the complaint request body.
 */
public class UserComplaints {
	
	private String userId;
	private String description;
	/**
	 * A primitive, so it is 0 when setStatus is never called.
	 */
	private int status;
	private String plate;
	private String photo1;
	private String photo2;
	private String photo3;
	private String photo4;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setPlate(String plate) {
		this.plate = plate;
	}
	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}
	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}
	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}
	public void setPhoto4(String photo4) {
		this.photo4 = photo4;
	}
}
