/*
 * Holds a zone's numeric id, name and SubZone list, filled through setters.
 */
package com.quavovo.hsing.model;

import java.util.List;

public class SwitchZone {

	private int id;
	private String name;// 名称
	/**
	 * Stored as the caller's list reference, not a copy, and null until setSubzone runs.
	 */
	private List<SubZone> subzone;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<SubZone> getSubzone() {
		return subzone;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubzone(List<SubZone> subzone) {
		this.subzone = subzone;
	}

}
