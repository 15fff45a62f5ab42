/*
 * Stand-in for the banner-ad service's client (stubs/, see README): an empty view. There is no ad
 * server, so every fetch answers through the listener that there is no ad, and the view takes no room.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void fetchAd(AdRequest request) {
		Log.i("AdView", "fetchAd " + request);
		if (listener != null) {
			listener.onNoAd();
		}
	}
}
