/*
 * Stand-in for the banner-ad service's client (stubs/, see README): holds the request options.
 */
package com.qq.e.ads;

public class AdRequest {

	private int refresh;
	private boolean showCloseBtn;

	public void setRefresh(int seconds) {
		refresh = seconds;
	}

	public void setShowCloseBtn(boolean show) {
		showCloseBtn = show;
	}

	@Override
	public String toString() {
		return "refresh=" + refresh + " closeBtn=" + showCloseBtn;
	}
}
