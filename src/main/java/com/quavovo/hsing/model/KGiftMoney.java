/*
 * Bean for a gift money entry. It holds the int fields btime, rid, money and countdown, the string
 * fields gmid, rname, url, rpic and failTips, and two flags read through isOpen and isGet.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class KGiftMoney {
	private int btime;
	private int rid;
	private int money;
	private int countdown;
	private String gmid;
	private String rname;
	private String url;
	private String rpic;
	private String failTips;
	private boolean isOpen;
	private boolean isGet;
	/**
	 * Starts as an empty Propers instance, so getPropers returns non-null unless setPropers stores
	 * null.
	 */
	protected Propers propers = new Propers();

	public int getBtime() {
		return btime;
	}

	public int getCountdown() {
		return countdown;
	}

	public String getFailTips() {
		return failTips;
	}

	public String getGmid() {
		return gmid;
	}

	public int getMoney() {
		return money;
	}

	public Propers getPropers() {
		return propers;
	}

	public int getRid() {
		return rid;
	}

	public String getRname() {
		return rname;
	}

	public String getRpic() {
		return rpic;
	}

	public String getUrl() {
		return url;
	}

	public boolean isGet() {
		return isGet;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setBtime(int btime) {
		this.btime = btime;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	public void setFailTips(String failTips) {
		this.failTips = failTips;
	}

	/**
	 * The setter names drop the "is" prefix: setGet writes isGet and setOpen writes isOpen.
	 */
	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public void setPropers(Propers propers) {
		this.propers = propers;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public void setRpic(String rpic) {
		this.rpic = rpic;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Empty nested type with no fields; it carries only the Serializable marker.
	 */
	public static class Propers implements Serializable{

	}
}
