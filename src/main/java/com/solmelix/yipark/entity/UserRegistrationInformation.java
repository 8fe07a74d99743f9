package com.solmelix.yipark.entity;

/**
 * Plain holder with no logic. Gson sends it as the sign-up request body.
 */
public class UserRegistrationInformation {
	
	private String phoneNumber;
	private String password;
	private String code;
	private String type;
	private String sessionId;
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
