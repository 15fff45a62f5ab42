package com.zendeza.android.trafficrank;
// SKELETON: to be replaced by the real class.
public class TrafficRankAdapter extends android.widget.BaseAdapter {
	public class AppTrafficInfo { public String label; public int uid; public String packageName; }
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g) { return v; }
}
