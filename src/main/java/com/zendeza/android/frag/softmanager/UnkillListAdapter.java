/*
 * Feeds the software list with the keep-alive packages, looked up by name.
 */
package com.zendeza.android.frag.softmanager;

import android.content.Context;

import com.zendeza.android.onekeyclean.tools.Utils;

import java.util.ArrayList;

/**
 * The packages of the keep-alive list, Utils.unkill_list.
 */
public class UnkillListAdapter extends SoftListAdapter {

	public UnkillListAdapter(Context context) {
		this.context = context;
		this.pm = context.getPackageManager();
		// Copies Utils.unkill_list, so later edits to that list leave this adapter's data as it
		// was built.
		setDataFromPackageName(new ArrayList<String>(Utils.unkill_list));
	}
}
