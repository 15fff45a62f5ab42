/*
 * Stand-in for the banner-ad service's client (stubs/, see README).
 */
package com.qq.e.ads;

public enum AdSize {
	BANNER
}
