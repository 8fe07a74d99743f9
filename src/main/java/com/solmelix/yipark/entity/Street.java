/*
 * Holds one route's location, billing settings, capacity and timestamp as private fields behind
 * plain getter and setter pairs, with no logic or checks. Fields start null and are set one by one
 * after the implicit no-arg constructor.
 */
package com.solmelix.yipark.entity;

import java.util.Date;

public class Street{
	
	private Long routeId;
	private Integer routeBillingMethodId;
	private Integer routeBillingMethodType;
	/**
	 * routeDelfalg is a raw Integer flag, and its setter does not check the value.
	 */
	private Integer routeDelfalg;
	private String routeDetails;
	/**
	 * Latitude and longitude are separate nullable Doubles, and nothing requires both to be set
	 * together or keeps them within coordinate ranges.
	 */
	private Double routeLatitude;
	private String routeLocationName;
	private Double routeLongitude;
	private String routeNameId;
	/**
	 * The setter keeps the given Date reference and the getter returns it, so mutating the
	 * returned object changes this route's stored time.
	 */
	private Date routeTime;
	/**
	 * routeTotal and routeFree are set independently, and no check keeps routeFree between zero
	 * and routeTotal, so a total of 10 with 12 free is accepted.
	 */
	private Integer routeTotal;
	private Integer routeFree; //空车位
	private Integer siteType;
	
	public Integer getSiteType() {
		return siteType;
	}
	public void setSiteType(Integer siteType) {
		this.siteType = siteType;
	}
	public Long getRouteId() {
		return routeId;
	}
	public void setRouteId(Long routeId) {
		this.routeId = routeId;
	}
	public Integer getRouteBillingMethodId() {
		return routeBillingMethodId;
	}
	public void setRouteBillingMethodId(Integer routeBillingMethodId) {
		this.routeBillingMethodId = routeBillingMethodId;
	}
	public Integer getRouteBillingMethodType() {
		return routeBillingMethodType;
	}
	public void setRouteBillingMethodType(Integer routeBillingMethodType) {
		this.routeBillingMethodType = routeBillingMethodType;
	}
	public Integer getRouteDelfalg() {
		return routeDelfalg;
	}
	public void setRouteDelfalg(Integer routeDelfalg) {
		this.routeDelfalg = routeDelfalg;
	}
	public String getRouteDetails() {
		return routeDetails;
	}
	public void setRouteDetails(String routeDetails) {
		this.routeDetails = routeDetails;
	}
	public Double getRouteLatitude() {
		return routeLatitude;
	}
	public void setRouteLatitude(Double routeLatitude) {
		this.routeLatitude = routeLatitude;
	}
	public String getRouteLocationName() {
		return routeLocationName;
	}
	public void setRouteLocationName(String routeLocationName) {
		this.routeLocationName = routeLocationName;
	}
	public Double getRouteLongitude() {
		return routeLongitude;
	}
	public void setRouteLongitude(Double routeLongitude) {
		this.routeLongitude = routeLongitude;
	}
	public String getRouteNameId() {
		return routeNameId;
	}
	public void setRouteNameId(String routeNameId) {
		this.routeNameId = routeNameId;
	}
	public Date getRouteTime() {
		return routeTime;
	}
	public void setRouteTime(Date routeTime) {
		this.routeTime = routeTime;
	}
	public Integer getRouteTotal() {
		return routeTotal;
	}
	public void setRouteTotal(Integer routeTotal) {
		this.routeTotal = routeTotal;
	}
	public Integer getRouteFree() {
		return routeFree;
	}
	public void setRouteFree(Integer routeFree) {
		this.routeFree = routeFree;
	}
	
}
