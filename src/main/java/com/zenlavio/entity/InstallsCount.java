/*
 * Serializable holder for one day's install counter and its date string.
 */
package com.zenlavio.entity;

import java.io.Serializable;

/**
 * The daily install counter under report/<userId>/<yyyyMMdd>/install/<key>.
 */
public class InstallsCount implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A boxed Long, so it is null until set, and callers must check it before doing arithmetic.
	 */
	private Long count;
	private String date;

	public Long getCount() {
		return count;
	}
	public void setCount(Long count) {
		this.count = count;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
