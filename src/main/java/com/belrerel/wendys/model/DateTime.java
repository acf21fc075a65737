/*
 * Carries a date and time as eight int fields, each set on its own, and is Serializable so an
 * instance can go through Java serialization. No field is checked or converted. ampm and
 * millisecond have setters but no getters, so they can be stored but not read back from this
 * class.
 */
package com.belrerel.wendys.model;

import java.io.Serializable;

/**
 * The server's date and time as sent by CURRENT_DATETIME_URL: month 1-12, hour 0-23, ampm 1 for
 * PM. Fields not set stay 0.
 */
public class DateTime implements Serializable {

	private int ampm;
	private int day;
	private int hour;
	private int millisecond;
	private int minute;
	private int month;
	private int second;
	private int year;

	public void setAmpm(int ampm) {
		this.ampm = ampm;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * Returned as stored, with no conversion by ampm.
	 */
	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMillisecond(int millisecond) {
		this.millisecond = millisecond;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
