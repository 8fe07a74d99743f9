/*
 * Holds one invoice request: who asks, which trading records it covers, the amount, the title and
 * tax details, where it is delivered, when it was applied for and its status. Every field except
 * userId and tradingRecordIdStr has both a getter and a setter; those two can only be set.
 */
package com.solmelix.yipark.entity;

import java.util.Date;

/**
 * Plain holder with no logic. Boxed fields stay null until set. Gson sends it as the invoice request body.
 */
public class WebInvoiceInfo {
	
	private Long id;
	private String userId;
	private String tradingRecordIdStr;
	private Double money;
	private String invoiceTitle;
	/**
	 * invoicedType and type are separate Integer codes, and this class does not interpret either
	 * value.
	 */
	private Integer invoicedType;
	private String taxNumber;
	private Integer type;
	private String receiveName;
	private String phone;
	private String address;
	private String mail;
	/**
	 * A java.util.Date, so its written form depends on the serializer's date settings.
	 */
	private Date applyTime;
	private Integer status;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setTradingRecordIdStr(String tradingRecordIdStr) {
		this.tradingRecordIdStr = tradingRecordIdStr;
	}
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public String getInvoiceTitle() {
		return invoiceTitle;
	}
	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}
	public Integer getInvoicedType() {
		return invoicedType;
	}
	public void setInvoicedType(Integer invoicedType) {
		this.invoicedType = invoicedType;
	}
	public String getTaxNumber() {
		return taxNumber;
	}
	public void setTaxNumber(String taxNumber) {
		this.taxNumber = taxNumber;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getReceiveName() {
		return receiveName;
	}
	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public Date getApplyTime() {
		return applyTime;
	}
	public void setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
}
