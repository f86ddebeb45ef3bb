/*
 * Serializable data holder for an ad record, made of getters and setters with no logic. Its fields
 * mirror the stored record, and callers fill it through the setters.
 */
package com.zenlavio.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * An ad under ads/<id>. camps holds its campaign links, each a map with a "campId".
 */
public class Ads implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the stream version independent of later member changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String img;
	private String link;
	/**
	 * A primitive flag, so a record without it reads as false.
	 */
	private boolean active;
	private String userId;
	/**
	 * The LinkedHashMap iterates the campaign links in insertion order; null until set.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> camps;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public LinkedHashMap<String, LinkedHashMap<String, String>> getCamps() {
		return camps;
	}
	public void setCamps(LinkedHashMap<String, LinkedHashMap<String, String>> camps) {
		this.camps = camps;
	}
}
