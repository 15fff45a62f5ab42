package com.zendeza.android.frag.softmanager;
// SKELETON: to be replaced by the real class.
public class AllSoftListAdapter extends SoftListAdapter {
	public AllSoftListAdapter(android.content.Context c, int mode) {}
}
