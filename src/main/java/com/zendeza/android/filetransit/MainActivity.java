package com.zendeza.android.filetransit;

import android.app.Activity;

/**
 * File transfer, opened from the shortcut panel. Its feature lies outside this code.
 */
public class MainActivity extends Activity {
}
