/*
 * Holds one payment entry: payer id, pay type, amounts, status, description, transaction id, time,
 * invoice fields and the coupon and card ids used. Each private field has a plain getter and
 * setter, and none of them validates or computes anything. Instances start with every field null,
 * from the implicit no-arg constructor.
 */
package com.solmelix.yipark.entity;

import java.util.Date;

public class TradingRecord {
	
	private Long tradingRecordId;
	private String tradingRecordUserId;
	private Integer tradingRecordPayType;
	private Integer tradingRecordType;
	private Double tradingRecordPrice;
	/**
	 * The refund is an Integer while tradingRecordPrice is a Double, so the refund holds whole
	 * numbers only; a price of 12.5 has no exact counterpart in this field.
	 */
	private Integer tradingRecordRefundPrice;
	private Integer tradingRecordStatus;
	private String tradingRecordDes;
	private Integer tradingRecordBill;
	private String transactionId;
	/**
	 * tradingRecordTime here is a Date, while SingleCarSQL keeps a field of the same name as a
	 * String, so copying between them needs conversion.
	 */
	private Date tradingRecordTime;
	/**
	 * isInvoice is an Integer with accessors getIsInvoice and setIsInvoice, so bean introspection
	 * reports the property as isInvoice rather than invoice.
	 */
	private Integer isInvoice;
	private Integer invoiceId;
	/**
	 * The coupon, discount card and prepaid card ids are independent nullable fields, and nothing
	 * enforces that only one is set.
	 */
	private Integer payCouponId;
	private Integer payDiscountCardId;
	private Integer payPrepaidCardId;
	
	public Integer getPayCouponId() {
		return payCouponId;
	}
	public void setPayCouponId(Integer payCouponId) {
		this.payCouponId = payCouponId;
	}
	public Integer getPayDiscountCardId() {
		return payDiscountCardId;
	}
	public void setPayDiscountCardId(Integer payDiscountCardId) {
		this.payDiscountCardId = payDiscountCardId;
	}
	public Integer getPayPrepaidCardId() {
		return payPrepaidCardId;
	}
	public void setPayPrepaidCardId(Integer payPrepaidCardId) {
		this.payPrepaidCardId = payPrepaidCardId;
	}
	/**
	 * Like every getter here, it returns the stored wrapper as is, which is null until the
	 * matching setter runs, and unboxing that null into a long throws NullPointerException.
	 */
	public Long getTradingRecordId() {
		return tradingRecordId;
	}
	public void setTradingRecordId(Long tradingRecordId) {
		this.tradingRecordId = tradingRecordId;
	}
	public String getTradingRecordUserId() {
		return tradingRecordUserId;
	}
	public void setTradingRecordUserId(String tradingRecordUserId) {
		this.tradingRecordUserId = tradingRecordUserId;
	}
	public Integer getTradingRecordPayType() {
		return tradingRecordPayType;
	}
	public void setTradingRecordPayType(Integer tradingRecordPayType) {
		this.tradingRecordPayType = tradingRecordPayType;
	}
	public Integer getTradingRecordType() {
		return tradingRecordType;
	}
	public void setTradingRecordType(Integer tradingRecordType) {
		this.tradingRecordType = tradingRecordType;
	}
	public Double getTradingRecordPrice() {
		return tradingRecordPrice;
	}
	public void setTradingRecordPrice(Double tradingRecordPrice) {
		this.tradingRecordPrice = tradingRecordPrice;
	}
	public Integer getTradingRecordRefundPrice() {
		return tradingRecordRefundPrice;
	}
	public void setTradingRecordRefundPrice(Integer tradingRecordRefundPrice) {
		this.tradingRecordRefundPrice = tradingRecordRefundPrice;
	}
	public Integer getTradingRecordStatus() {
		return tradingRecordStatus;
	}
	public void setTradingRecordStatus(Integer tradingRecordStatus) {
		this.tradingRecordStatus = tradingRecordStatus;
	}
	public String getTradingRecordDes() {
		return tradingRecordDes;
	}
	public void setTradingRecordDes(String tradingRecordDes) {
		this.tradingRecordDes = tradingRecordDes;
	}
	public Integer getTradingRecordBill() {
		return tradingRecordBill;
	}
	public void setTradingRecordBill(Integer tradingRecordBill) {
		this.tradingRecordBill = tradingRecordBill;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public Date getTradingRecordTime() {
		return tradingRecordTime;
	}
	public void setTradingRecordTime(Date tradingRecordTime) {
		this.tradingRecordTime = tradingRecordTime;
	}
	public Integer getIsInvoice() {
		return isInvoice;
	}
	public void setIsInvoice(Integer isInvoice) {
		this.isInvoice = isInvoice;
	}
	public Integer getInvoiceId() {
		return invoiceId;
	}
	public void setInvoiceId(Integer invoiceId) {
		this.invoiceId = invoiceId;
	}
	
	
}
