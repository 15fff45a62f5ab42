package com.zendeza.android.trafficrecord;

/**
 * The traffic of one day: the growth of the received and sent counters up to the reading at date.
 */
public class TrafficDiff {

	long date;
	long diff_rx;
	long diff_tx;

	public TrafficDiff(long date, long diff_rx, long diff_tx) {
		this.date = date;
		this.diff_rx = diff_rx;
		this.diff_tx = diff_tx;
	}

	public long getDiff_rx() {
		return diff_rx;
	}

	public long getDiff_tx() {
		return diff_tx;
	}
}
