/*
 * Value holder for the active child, read through getters only; nothing in the class changes a
 * field after construction, and gender stays the int carried in the JSON.
 */
package com.norbetia.yupiplay.plugin;

/**
 * The active child of the signed-in user.
 */
public class Child {

	private String childId;
	private String name;
	private String birth;
	private String avatar;
	private int gender;

	public Child(String childId, String name, String birth, String avatar, int gender) {
		this.childId = childId;
		this.name = name;
		this.birth = birth;
		this.avatar = avatar;
		this.gender = gender;
	}

	public String getChildId() {
		return childId;
	}

	public String getName() {
		return name;
	}

	public String getBirth() {
		return birth;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getGenderInt() {
		return gender;
	}
}
