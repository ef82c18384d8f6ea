/*
 * Holds one purchase's account, order and product ids, status, time, signature data and trade id,
 * filled through setters; toString gives a short one-line summary.
 */
package com.quavovo.hsing.model;

public class TransactionInfo {

	private String account; // 购买账户

	private String orderId; // 订单号

	private String productId; // 商品id

	private int completeStatus; // 交易的状态

	private String purchaseTime; // 交易的时间

	private String signature; // 交易的数字签名

	private String singnatureData; // 签名数据

	private int tradeId;

	public String getAccount() {
		return account;
	}

	public int getCompleteStatus() {
		return completeStatus;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	public String getSignature() {
		return signature;
	}

	public String getSingnatureData() {
		return singnatureData;
	}

	public int getTradeId() {
		return tradeId;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setCompleteStatus(int completeStatus) {
		this.completeStatus = completeStatus;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSingnatureData(String singnatureData) {
		this.singnatureData = singnatureData;
	}

	public void setTradeId(int tradeId) {
		this.tradeId = tradeId;
	}

	@Override
	public String toString() {
		// Only orderId, productId, completeStatus and purchaseTime are printed, joined by "+"; for
		// orderId "A1", productId "p1", status 1 and time "t" the result is
		// "orderId:A1+productId:p1+completeStatus:1+purchaseTime:t" plus a newline, and null
		// strings print as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("orderId:").append(orderId);
		sb.append("+productId:").append(productId);
		sb.append("+completeStatus:").append(String.valueOf(completeStatus));
		// The trailing "\n" is part of the result, so concatenated summaries come out one per
		// line.
		sb.append("+purchaseTime:").append(purchaseTime).append("\n");
		return sb.toString();
	}

}
