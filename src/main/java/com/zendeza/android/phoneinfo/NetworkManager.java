/*
 * Reads the active network once, in the constructor, and answers every later call from that
 * snapshot, so a manager made before a switch from wifi to mobile keeps reporting wifi.
 * getNetworkType tells which details to ask for: getTelephoneInfo for a mobile link, getWifiInfo
 * for wifi; each returns five strings in the order its comment gives.
 */
package com.zendeza.android.phoneinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The phone's current network, phone network or wifi, and the details shown for each.
 */
public class NetworkManager {

	public enum NetworkType {
		NETWORK_TELEPHONE, NETWORK_WIFI, NETWORK_NONE
	}

	private Context context;
	private NetworkInfo networkInfo;

	public NetworkManager(Context context) {
		this.context = context;
		networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public NetworkType getNetworkType() {
		// Null when no network is active; one that is present but not yet connected also counts as
		// none.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return NetworkType.NETWORK_NONE;
		}
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.NETWORK_WIFI;
		}
		if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NetworkType.NETWORK_TELEPHONE;
		}
		// Any other type, such as ethernet or bluetooth, reports none.
		return NetworkType.NETWORK_NONE;
	}

	/** Type, SIM serial, country code, state, IP. */
	public String[] getTelephoneInfo() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The IP comes from the interfaces, not from the telephony service.
		return new String[] { networkInfo.getSubtypeName(), tm.getSimSerialNumber(), tm.getNetworkCountryIso(),
				networkInfo.getState().toString(), getLocalIpAddress() };
	}

	/** Type, SSID, BSSID, MAC, IP. */
	public String[] getWifiInfo() {
		WifiInfo wi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		int ip = wi.getIpAddress();
		return new String[] { networkInfo.getTypeName(), wi.getSSID(), wi.getBSSID(), wi.getMacAddress(),
				(ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24) };
	}

	/** The first IPv4 address that is not the loopback's, null when there is none. */
	private static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Four address bytes mean IPv4, so IPv6 addresses are skipped; the first match
					// wins, in the order the system lists interfaces.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Also reached when listing the interfaces fails, leaving null in the IP slot.
		return null;
	}
}
