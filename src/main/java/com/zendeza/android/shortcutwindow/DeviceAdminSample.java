package com.zendeza.android.shortcutwindow;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets the shortcut panel lock the screen; its policy file, xml/device_admin,
 * asks for force-lock alone.
 */
public class DeviceAdminSample extends DeviceAdminReceiver {
}
