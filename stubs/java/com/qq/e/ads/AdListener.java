/*
 * Stand-in for the banner-ad service's client (stubs/, see README).
 */
package com.qq.e.ads;

public interface AdListener {

	void onNoAd();

	void onBannerClosed();

	void onAdReceiv();

	void onAdExposure();

	void onAdClicked();
}
