/*
 * Stand-in for the web servers the app reads (stubs/, see README): the one whose Date header
 * gives the network time and the ones the phone-info speed tests download from. The app keeps its
 * own URLs and reaches this server as its HTTP proxy (http.proxyHost, http.proxyPort). Any path is
 * answered with 200, a Date header from this machine's clock moved by a given number of seconds,
 * and as many bytes as the first rule whose path prefix matches gives (none when none matches).
 *
 * java -cp target/classes standin.WebServer <port> [shiftSeconds [pathPrefix=bytes ...]]
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WebServer extends Thread {

	private final ServerSocket server;
	private final long shiftMillis;
	private final String[] rules;

	/** Port 0 takes a free port; see getPort(). Each rule is "pathPrefix=bytes". */
	public WebServer(int port, long shiftSeconds, String... rules) throws IOException {
		server = new ServerSocket(port);
		shiftMillis = shiftSeconds * 1000;
		this.rules = rules;
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				new Thread() {
					public void run() {
						try {
							answer(client);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void answer(Socket client) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
		String path = new URI(in.readLine().split(" ")[1]).getPath();
		while (in.readLine().length() > 0) {
			// the request's headers are not needed
		}
		int size = 0;
		for (String rule : rules) {
			int eq = rule.lastIndexOf('=');
			if (path.startsWith(rule.substring(0, eq))) {
				size = Integer.parseInt(rule.substring(eq + 1));
				break;
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nDate: " + format.format(new Date(System.currentTimeMillis() + shiftMillis))
				+ "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + size
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		byte[] buf = new byte[8192];
		for (int left = size; left > 0; left -= buf.length) {
			out.write(buf, 0, Math.min(left, buf.length));
		}
		client.close();
	}

	public static void main(String[] args) throws IOException {
		WebServer server = new WebServer(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 0,
				args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[0]);
		System.out.println("HTTP stand-in on port " + server.getPort());
		server.setDaemon(false);
		server.start();
	}
}
