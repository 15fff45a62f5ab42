package com.zendeza.android.ntpsync;

/**
 * An NTP packet (48 bytes): a client's request to send, or a server's reply read back. The
 * timestamps are seconds since 1 January 1900.
 */
public class NtpMessage {

	public double originateTimestamp, receiveTimestamp, transmitTimestamp;

	/** A client request, version 3, stamped with the current time. */
	public NtpMessage() {
		transmitTimestamp = System.currentTimeMillis() / 1000.0 + 2208988800.0;
	}

	/** Reads a server's reply. */
	public NtpMessage(byte[] data) {
		originateTimestamp = readTimestamp(data, 24);
		receiveTimestamp = readTimestamp(data, 32);
		transmitTimestamp = readTimestamp(data, 40);
	}

	public byte[] toByteArray() {
		byte[] p = new byte[48];
		// Leap indicator 0, version 3, mode 3 (client).
		p[0] = (byte) (3 << 3 | 3);
		long seconds = (long) transmitTimestamp;
		long fraction = (long) ((transmitTimestamp - seconds) * 4294967296.0);
		for (int i = 0; i < 4; i++) {
			p[40 + i] = (byte) (seconds >>> (24 - 8 * i));
			p[44 + i] = (byte) (fraction >>> (24 - 8 * i));
		}
		return p;
	}

	/** 32 bits of seconds, then 32 bits of fraction, both unsigned. */
	private static double readTimestamp(byte[] data, int pointer) {
		double r = 0.0;
		for (int i = 0; i < 8; i++) {
			r += (data[pointer + i] & 0xff) * Math.pow(2, (3 - i) * 8);
		}
		return r;
	}
}
