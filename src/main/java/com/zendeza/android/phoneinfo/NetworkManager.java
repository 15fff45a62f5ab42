package com.zendeza.android.phoneinfo;
// SKELETON: to be replaced by the real class.
public class NetworkManager {
	public enum NetworkType { NETWORK_TELEPHONE, NETWORK_WIFI, NETWORK_NONE }
	public NetworkManager(android.content.Context c) {}
	public NetworkType getNetworkType() { return NetworkType.NETWORK_NONE; }
	public String[] getTelephoneInfo() { return new String[5]; }
	public String[] getWifiInfo() { return new String[5]; }
}
