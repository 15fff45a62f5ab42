package com.zendeza.android.onekeyclean.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

/**
 * Root shell and the per-app firewall. The firewall keeps two lists of blocked uids in the
 * "TaskManager" settings, one for 2G/3G and one for wifi, and turns them into iptables rules.
 */
public class Api {

	private static final String TAG = Api.class.getSimpleName();

	private static final String PREFS_NAME = "TaskManager";
	private static final String PREF_3G_UIDS = "BlockedUids3G";
	private static final String PREF_WIFI_UIDS = "BlockedUidsWifi";

	/** The app's own chains, so clearing them leaves every other rule alone. */
	private static final String CHAIN_3G = "rapidhelper-3g";
	private static final String CHAIN_WIFI = "rapidhelper-wifi";
	private static final String[] ITFS_3G = { "rmnet+", "pdp+", "ppp+", "uwbr+", "wimax+", "vsnet+", "ccmni+", "usb+" };
	private static final String[] ITFS_WIFI = { "wlan+", "eth+", "tiwlan+", "ra+" };

	/**
	 * Runs the script in a root shell and appends what it prints to output. An empty script only
	 * asks for root.
	 *
	 * @return the shell's exit code, 0 when root was granted and the script ended well
	 */
	public static int runScriptAsRoot(Context ctx, String script, StringBuilder output) throws IOException {
		Process proc = new ProcessBuilder("su").redirectErrorStream(true).start();
		OutputStreamWriter out = new OutputStreamWriter(proc.getOutputStream());
		try {
			out.write(script);
			out.write("\nexit\n");
			out.flush();
			out.close();
		} catch (IOException e) {
			// su that refuses root may end before it takes the script: its exit code tells
		}
		Reader in = new InputStreamReader(proc.getInputStream());
		char[] buf = new char[1024];
		int read;
		while ((read = in.read(buf)) != -1) {
			output.append(buf, 0, read);
		}
		in.close();
		try {
			return proc.waitFor();
		} catch (InterruptedException e) {
			proc.destroy();
			return -1;
		}
	}

	public static boolean hasRootAccess(Context ctx, boolean showErrors) {
		StringBuilder res = new StringBuilder();
		int code;
		try {
			code = runScriptAsRoot(ctx, "", res);
		} catch (IOException e) {
			code = -1;
		}
		boolean root = code == 0 && !res.toString().contains("not allowed to su");
		if (!root && showErrors) {
			Toast.makeText(ctx, "无法获得ROOT权限！" + res, Toast.LENGTH_LONG).show();
		}
		return root;
	}

	public static boolean isUidInTable(Context ctx, int uid) {
		return getUids(ctx, PREF_3G_UIDS).contains(String.valueOf(uid));
	}

	public static boolean isUidInWifiTable(Context ctx, int uid) {
		return getUids(ctx, PREF_WIFI_UIDS).contains(String.valueOf(uid));
	}

	public static void updateAppUid(Context ctx, int uid, boolean blocked) {
		updateUids(ctx, PREF_3G_UIDS, uid, blocked);
	}

	public static void updateAppWifiUid(Context ctx, int uid, boolean blocked) {
		updateUids(ctx, PREF_WIFI_UIDS, uid, blocked);
	}

	/**
	 * Applies the saved lists in one root script: the app's chains are emptied and hooked to the
	 * mobile and wifi interfaces again, then each blocked uid's output there is rejected.
	 */
	public static boolean applySavedIptablesRules(Context ctx, boolean showErrors) {
		StringBuilder script = new StringBuilder();
		appendChain(script, CHAIN_3G, ITFS_3G, getUids(ctx, PREF_3G_UIDS));
		appendChain(script, CHAIN_WIFI, ITFS_WIFI, getUids(ctx, PREF_WIFI_UIDS));
		StringBuilder res = new StringBuilder();
		int code;
		try {
			code = runScriptAsRoot(ctx, script.toString(), res);
		} catch (IOException e) {
			code = -1;
		}
		if (code != 0) {
			Log.e(TAG, "iptables failed: " + res);
			if (showErrors) {
				Toast.makeText(ctx, "防火墙规则设置失败！" + res, Toast.LENGTH_LONG).show();
			}
		}
		return code == 0;
	}

	private static void appendChain(StringBuilder script, String chain, String[] itfs, Set<String> uids) {
		script.append("iptables -N ").append(chain).append(" 2>/dev/null\n");
		script.append("iptables -F ").append(chain).append("\n");
		for (String itf : itfs) {
			script.append("iptables -D OUTPUT -o ").append(itf).append(" -j ").append(chain).append(" 2>/dev/null\n");
			script.append("iptables -A OUTPUT -o ").append(itf).append(" -j ").append(chain).append("\n");
		}
		for (String uid : uids) {
			script.append("iptables -A ").append(chain).append(" -m owner --uid-owner ").append(uid)
					.append(" -j REJECT\n");
		}
	}

	private static Set<String> getUids(Context ctx, String key) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return PrefsStringSetHandler.getStringSet(prefs, new HashSet<String>(), key);
	}

	private static void updateUids(Context ctx, String key, int uid, boolean blocked) {
		Set<String> uids = getUids(ctx, key);
		if (blocked) {
			uids.add(String.valueOf(uid));
		} else {
			uids.remove(String.valueOf(uid));
		}
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		PrefsStringSetHandler.putStringSet(editor, uids, key);
		editor.commit();
	}
}
