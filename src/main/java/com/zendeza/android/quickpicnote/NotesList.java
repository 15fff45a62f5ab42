package com.zendeza.android.quickpicnote;

import android.app.Activity;

/**
 * Quick picture notes, opened from the shortcut panel, which stores FromShortcutWindow first. Its
 * feature lies outside this code.
 */
public class NotesList extends Activity {
}
