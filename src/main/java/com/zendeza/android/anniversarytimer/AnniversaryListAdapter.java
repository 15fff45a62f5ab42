package com.zendeza.android.anniversarytimer;

/**
 * The columns that the anniversary list reads from AnniversaryPad.
 */
public class AnniversaryListAdapter {

	public static final String[] PROJECTION = new String[] { "_id", "title", "anniversary" };
}
