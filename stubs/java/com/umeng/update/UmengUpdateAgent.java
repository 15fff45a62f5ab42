/*
 * Stand-in for the update service's client (stubs/, see README): there is no update server, so
 * the check always finds no newer version and shows nothing.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update");
	}
}
