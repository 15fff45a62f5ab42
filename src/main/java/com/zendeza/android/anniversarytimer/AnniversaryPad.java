package com.zendeza.android.anniversarytimer;

import android.net.Uri;

/**
 * The contract of the anniversaries' content provider.
 */
public final class AnniversaryPad {

	public static final String AUTHORITY = "com.zendeza.android.anniversarytimer.AnniversaryPad";

	public static final class AnniversaryNotes {
		/** Rows have the columns _id, title and anniversary (a time in milliseconds). */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/anniversaries");
	}
}
