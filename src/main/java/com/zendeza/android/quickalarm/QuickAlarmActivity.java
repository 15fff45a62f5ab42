package com.zendeza.android.quickalarm;

import android.app.Activity;

/**
 * Quick alarm clock, opened from the shortcut panel. Its feature lies outside this code.
 */
public class QuickAlarmActivity extends Activity {
}
