/*
 * Stand-in for the public NTP server the network-time screen asks (stubs/, see README). It
 * answers each request from this machine's clock, moved by a given number of seconds so that a
 * run can show a clock that is off: the request's transmit timestamp goes into the reply's
 * originate timestamp, and the receive and transmit timestamps are read from the clock.
 *
 * java -cp target/classes standin.NtpServer <port> [shiftSeconds]
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class NtpServer extends Thread {

	private final DatagramSocket socket;
	private final long shiftMillis;

	/** Port 0 takes a free port; see getPort(). */
	public NtpServer(int port, long shiftSeconds) throws SocketException {
		socket = new DatagramSocket(port);
		shiftMillis = shiftSeconds * 1000;
		setDaemon(true);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[48];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				long received = System.currentTimeMillis() + shiftMillis;
				System.arraycopy(buf, 40, buf, 24, 8);
				buf[0] = (byte) ((buf[0] & 0x38) | 4); // same version, mode 4 (server)
				buf[1] = 1; // stratum 1
				put(buf, 32, received);
				put(buf, 40, System.currentTimeMillis() + shiftMillis);
				socket.send(new DatagramPacket(buf, 48, p.getSocketAddress()));
			} catch (IOException e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Writes a Unix time in ms as an NTP timestamp: seconds since 1900, then 32 bits of fraction. */
	private static void put(byte[] buf, int at, long millis) {
		long seconds = millis / 1000 + 2208988800L;
		long fraction = (millis % 1000) * 4294967296L / 1000;
		for (int i = 0; i < 4; i++) {
			buf[at + i] = (byte) (seconds >>> (24 - 8 * i));
			buf[at + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
		}
	}

	public static void main(String[] args) throws SocketException {
		NtpServer server = new NtpServer(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 0);
		System.out.println("NTP stand-in on UDP port " + server.getPort());
		server.setDaemon(false);
		server.start();
	}
}
