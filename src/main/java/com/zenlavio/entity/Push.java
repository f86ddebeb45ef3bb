/*
 * Serializable data holder for a push notification record: its text, image, link, owning app key
 * and schedule values. It has accessors only.
 */
package com.zenlavio.entity;

import java.io.Serializable;

/**
 * The app's push notification under pushs/<key>. interval and start are codes and an hour that
 * MyHouse.initPushNotifications reads.
 */
public class Push implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the stream version independent of member changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive, so a notification reads as inactive unless set.
	 */
	private boolean active;
	private String appKey;
	private String description;
	private String img;
	/**
	 * A primitive int, so both interval and start read as 0 when the record leaves them out.
	 */
	private int interval;
	private String key;
	private String link;
	private String name;
	private int start;
	private String title;

	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
