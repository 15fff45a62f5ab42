package com.zendeza.android.trafficwindow;
// SKELETON: to be replaced by the real class.
public class MyGraphicView extends android.view.View {
	public MyGraphicView(android.content.Context c, java.util.LinkedHashMap<String, Double> total, java.util.LinkedHashMap<String, Double> received, long max, long step, String a, String b, boolean c2, String totalLabel, String receivedLabel) { super(c); }
	public void setMarginb(int m) {}
	public void setMargint(int m) {}
}
