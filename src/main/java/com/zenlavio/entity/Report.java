/*
 * Serializable holder for one day's counters. It carries either campaign and ad fields with clicks
 * and impressions, or an app's statistics map with session and activity-band counts. Accessors
 * only; setStatistics is the one setter that converts its argument.
 */
package com.zenlavio.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * A day's counters under report/<userId>/<yyyyMMdd>: an app's stats_<key>, or an ad's
 * <adId>_<key>.
 */
public class Report implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the stream version independent of member changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so an unset counter is null rather than 0.
	 */
	private Long clicks;
	private Long impressions;
	private String campKey;
	private String userId;
	private String campName;
	private String date;
	private String appKey;
	private String adsId;
	private String adsName;
	/**
	 * Its values are typed as Long, but setStatistics stores whatever map it is given. A value of
	 * another type shows up only when it is read as a Long.
	 */
	private Map<String, Long> statistics;
	/**
	 * Integer counts stay null until set; callers must not unbox them unchecked.
	 */
	private Integer sessions;
	private Integer lowActiveUsers;
	private Integer mediumActiveUsers;
	private Integer highActiveUsers;

	public Long getClicks() {
		return clicks;
	}
	public void setClicks(Long clicks) {
		this.clicks = clicks;
	}
	public Long getImpressions() {
		return impressions;
	}
	public void setImpressions(Long impressions) {
		this.impressions = impressions;
	}
	public String getCampKey() {
		return campKey;
	}
	public void setCampKey(String campKey) {
		this.campKey = campKey;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCampName() {
		return campName;
	}
	public void setCampName(String campName) {
		this.campName = campName;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getAdsId() {
		return adsId;
	}
	public void setAdsId(String adsId) {
		this.adsId = adsId;
	}
	public String getAdsName() {
		return adsName;
	}
	public void setAdsName(String adsName) {
		this.adsName = adsName;
	}
	public Map<String, Long> getStatistics() {
		return statistics;
	}
	/**
	 * Counters by name. InitReport starts it as a Map<String, Long>, ReportUtil as a
	 * HashMap<String, Object>; the transactions read it back with Long counters.
	 */
	@SuppressWarnings("unchecked")
	public void setStatistics(Map<String, ?> statistics) {
		// An unchecked cast does no runtime check and no copy. The field refers to the caller's
		// map itself.
		this.statistics = (Map<String, Long>) statistics;
	}
	public Integer getSessions() {
		return sessions;
	}
	public void setSessions(Integer sessions) {
		this.sessions = sessions;
	}
	public Integer getLowActiveUsers() {
		return lowActiveUsers;
	}
	public void setLowActiveUsers(Integer lowActiveUsers) {
		this.lowActiveUsers = lowActiveUsers;
	}
	public Integer getMediumActiveUsers() {
		return mediumActiveUsers;
	}
	public void setMediumActiveUsers(Integer mediumActiveUsers) {
		this.mediumActiveUsers = mediumActiveUsers;
	}
	public Integer getHighActiveUsers() {
		return highActiveUsers;
	}
	public void setHighActiveUsers(Integer highActiveUsers) {
		this.highActiveUsers = highActiveUsers;
	}
}
