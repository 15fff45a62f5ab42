/*
 * Checks that NtpMessage reads 64-bit seconds-and-fraction timestamps from a 48-byte reply, and
 * that a new message is a client-mode request stamped with the current time.
 */
package com.zendeza.android.ntpsync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NtpMessageTest {

	@Test
	public void readsReplyTimestampsAndStampsRequests() {
		byte[] reply = new byte[48];
		// originate 0xE0000000.8, receive 1.4, transmit 0xFFFFFFFF.C (seconds.fraction, in hex)
		reply[24] = (byte) 0xE0;
		// A top fraction byte of 0x80 is half a second.
		reply[28] = (byte) 0x80;
		reply[35] = 1;
		reply[36] = 0x40;
		for (int i = 40; i < 44; i++) {
			reply[i] = (byte) 0xFF;
		}
		// 0xC0 in the top fraction byte is 0.75 s.
		reply[44] = (byte) 0xC0;
		NtpMessage msg = new NtpMessage(reply);
		// 0xE0000000 is 3758096384 seconds.
		assertEquals(3758096384.5, msg.originateTimestamp, 1e-9);
		assertEquals(1.25, msg.receiveTimestamp, 1e-9);
		assertEquals(4294967295.75, msg.transmitTimestamp, 1e-9);

		byte[] request = new NtpMessage().toByteArray();
		assertEquals(48, request.length);
		// The low three bits are the mode and the next three the version field. The same byte
		// serves both checks.
		assertEquals(3, request[0] & 7); // client mode
		assertEquals(3, request[0] >> 3 & 7); // version
		// NTP counts from 1900, 2208988800 seconds before the Unix epoch. The timestamp must be
		// within one second of now.
		double now = System.currentTimeMillis() / 1000.0 + 2208988800.0;
		assertEquals(now, new NtpMessage(request).transmitTimestamp, 1.0);
	}
}
