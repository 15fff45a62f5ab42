package com.zendeza.android.trafficrecord;

/**
 * One stored reading: an app's received and sent byte counters at a time in milliseconds.
 */
public class TrafficRecord {

	private int uid;
	private String package_name;
	private long date;
	private long rx_bytes;
	private long tx_bytes;

	public TrafficRecord(int uid, String package_name, long date, long rx_bytes, long tx_bytes) {
		this.uid = uid;
		this.package_name = package_name;
		this.date = date;
		this.rx_bytes = rx_bytes;
		this.tx_bytes = tx_bytes;
	}

	public int getUid() {
		return uid;
	}

	public String getPackage_name() {
		return package_name;
	}

	public long getDate() {
		return date;
	}

	public long getRx_bytes() {
		return rx_bytes;
	}

	public long getTx_bytes() {
		return tx_bytes;
	}
}
