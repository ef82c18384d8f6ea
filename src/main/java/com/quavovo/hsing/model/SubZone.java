package com.quavovo.hsing.model;

/**
 * A sub-zone of a SwitchZone: its id and display name.
 */
public class SubZone {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
