/*
 * Serializable data holder for a campaign record: key, name, owner id and an active flag, with
 * accessors only.
 */
package com.zenlavio.entity;

import java.io.Serializable;

/**
 * A house-ad campaign under campaigns/<campId>. A new campaign is inactive.
 */
public class Campaign implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the stream version independent of member changes.
	 */
	private static final long serialVersionUID = 1L;
	private String key;
	private String name;
	private String userId;
	private boolean active = false;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
}
