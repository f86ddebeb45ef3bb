/*
 * Serializable holder for one app's push impressions and clicks on one day, with accessors only.
 */
package com.zenlavio.entity;

import java.io.Serializable;

/**
 * Push impressions and clicks of one day under pushReport/<appKey>/<yyyyMMdd>.
 */
public class PushReport implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Longs, null until set, so callers must check them before incrementing.
	 */
	private Long impressions;
	private Long clicks;
	private String date;
	private String appName;
	private String appKey;

	public Long getImpressions() {
		return impressions;
	}
	public void setImpressions(Long impressions) {
		this.impressions = impressions;
	}
	public Long getClicks() {
		return clicks;
	}
	public void setClicks(Long clicks) {
		this.clicks = clicks;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
