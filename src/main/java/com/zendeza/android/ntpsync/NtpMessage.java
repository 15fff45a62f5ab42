package com.zendeza.android.ntpsync;
// SKELETON: to be replaced by the real class.
public class NtpMessage {
	public double originateTimestamp, receiveTimestamp, transmitTimestamp;
	public NtpMessage() {}
	public NtpMessage(byte[] data) {}
	public byte[] toByteArray() { return new byte[48]; }
}
