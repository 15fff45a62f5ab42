package com.zendeza.android.frag.softmanager;
// SKELETON: to be replaced by the real class.
public class UnkillListAdapter extends SoftListAdapter {
	public UnkillListAdapter(android.content.Context c) {}
}
