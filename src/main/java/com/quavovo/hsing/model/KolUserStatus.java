/*
 * A mutable holder for a result code together with two flags, contract and earning, with a plain
 * getter and setter for each field.
 */
package com.quavovo.hsing.model;

public class KolUserStatus {
	private int ret;
	private boolean contract;
	private boolean earning;
	
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public boolean isContract() {
		return contract;
	}
	public void setContract(boolean contract) {
		this.contract = contract;
	}
	public boolean isEarning() {
		return earning;
	}
	public void setEarning(boolean earning) {
		this.earning = earning;
	}
}
