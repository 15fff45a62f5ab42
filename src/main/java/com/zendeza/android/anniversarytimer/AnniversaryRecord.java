/*
 * Holds one anniversary in memory, filled and read through its accessors; it touches no storage
 * itself.
 */
package com.zendeza.android.anniversarytimer;

/**
 * One anniversary. The stored title also carries the reminder settings, which Utils.analyseTitle
 * splits into the fields below.
 */
public class AnniversaryRecord {

	/**
	 * Set with the row's _id; no getter reads it back.
	 */
	private long id;
	private String title;
	/**
	 * The anniversary as milliseconds, as stored in the provider's anniversary column.
	 */
	private long anni_time;
	private boolean bAlarm;
	private int keyDay;
	private int remindBefore;

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getAnni_time() {
		return anni_time;
	}

	public void setAnni_time(long anni_time) {
		this.anni_time = anni_time;
	}

	public boolean isbAlarm() {
		return bAlarm;
	}

	public void setbAlarm(boolean bAlarm) {
		this.bAlarm = bAlarm;
	}

	public int getKeyDay() {
		return keyDay;
	}

	public void setKeyDay(int keyDay) {
		this.keyDay = keyDay;
	}

	public int getRemindBefore() {
		return remindBefore;
	}

	public void setRemindBefore(int remindBefore) {
		this.remindBefore = remindBefore;
	}
}
