/*
 * Serializable holder of app configuration with plain getters and setters and no validation. Unset
 * fields keep their defaults: appodeal, appodealBanner, airpush and appodealVideo start true,
 * while appodealAux and show start false. count starts at 3 and version at 0.
 */
package com.zenlavio.entity;

import java.io.Serializable;

public class AppMaster implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -5179098379424733686L;
	private String key;
	private String userId;
	private String name;
	private String campId;
	private boolean appodeal = true;
	private boolean appodealBanner = true;
	private boolean airpush = true;
	private boolean appodealAux  = false;
	private boolean appodealVideo = true;
	/**
	 * AdsRater uses this value as its launch threshold. Left at 0, every launch meets the count
	 * test in AdsRater.app_launched.
	 */
	private int version;
	private String site;
	/**
	 * When a campaign is active, AdsRater shows only if this is true.
	 */
	private boolean show = false;
	private int count = 3;
	private String flurryKey;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCampId() {
		return campId;
	}
	public void setCampId(String campId) {
		this.campId = campId;
	}
	public boolean isAppodeal() {
		return appodeal;
	}
	public void setAppodeal(boolean appodeal) {
		this.appodeal = appodeal;
	}
	public boolean isAirpush() {
		return airpush;
	}
	public void setAirpush(boolean airpush) {
		this.airpush = airpush;
	}
	public boolean isAppodealVideo() {
		return appodealVideo;
	}
	public void setAppodealVideo(boolean appodealVideo) {
		this.appodealVideo = appodealVideo;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public boolean isAppodealBanner() {
		return appodealBanner;
	}
	public void setAppodealBanner(boolean appodealBanner) {
		this.appodealBanner = appodealBanner;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getFlurryKey() {
		return flurryKey;
	}
	public void setFlurryKey(String flurryKey) {
		this.flurryKey = flurryKey;
	}
	public boolean isAppodealAux() {
		return appodealAux;
	}
	public void setAppodealAux(boolean appodealAux) {
		this.appodealAux = appodealAux;
	}
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
}
