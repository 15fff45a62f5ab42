package com.zendeza.android.volumnadjust;

import android.app.Activity;

/**
 * Volume adjustment, opened from the shortcut panel. Its feature lies outside this code.
 */
public class MainActivity extends Activity {
}
