/*
 * Builds the settings switches from whatever CheckBox children settings_list holds, each reading
 * and writing the boolean named by its tag, so a tagged switch added to the layout becomes a
 * setting without code. onCheckedChanged saves the value first, then for four keys starts or stops
 * a service or applies state; any other key is only stored. The lock-screen button asks the user
 * to make DeviceAdminSample a device administrator.
 */
package com.zendeza.android.menufragment;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.shortcutwindow.DeviceAdminSample;
import com.zendeza.android.shortcutwindow.ShortcutWindowService;
import com.zendeza.android.trafficwindow.FloatingWindowService;

/**
 * The right menu of the main screen (system settings): a switch per setting, kept in the
 * "TaskManager" settings under the key in its tag, and the lock-screen permission.
 */
public class SettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onCreateView before any listener is attached, so onCheckedChanged always finds it.
	 */
	private SharedPreferences settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_settings, container, false);
		settings = getActivity().getSharedPreferences("TaskManager", Context.MODE_PRIVATE);

		ViewGroup switches = (ViewGroup) view.findViewById(R.id.settings_list);
		for (int i = 0; i < switches.getChildCount(); i++) {
			// Other children, such as labels, are skipped; each CheckBox's tag must be a String
			// key, or the cast throws.
			if (switches.getChildAt(i) instanceof CheckBox) {
				CheckBox cb = (CheckBox) switches.getChildAt(i);
				// Checked before the listener is set, so restoring the saved value does not fire
				// onCheckedChanged and start or stop services.
				cb.setChecked(settings.getBoolean((String) cb.getTag(), false));
				cb.setOnCheckedChangeListener(this);
			}
		}

		view.findViewById(R.id.btnLockScreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
						new ComponentName(getActivity(), DeviceAdminSample.class));
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "快捷面板的一键锁屏需要此权限");
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String key = (String) buttonView.getTag();
		// stored first: the services read their switch when they start
		settings.edit().putBoolean(key, isChecked).commit();

		// Final so the thread below can use it; read here, while the fragment is attached.
		final Context context = getActivity();
		// The two window switches start their service when turned on and stop it when turned off.
		if (key.equals("bTrafficWindow")) {
			if (isChecked) {
				FloatingWindowService.startFloatingWindowService(context);
			} else {
				FloatingWindowService.stopFloatingWindowService(context);
			}
		} else if (key.equals("bShortcutWindow")) {
			if (isChecked) {
				ShortcutWindowService.startShortcutWindowService(context);
			} else {
				ShortcutWindowService.stopShortcutWindowService(context);
			}
		} else if (key.equals("bTrafficRecord") && isChecked) {
			// bTrafficRecord and bAppFirewall act only when switched on; turning them off just
			// stores false.
			Utils.setTrafficRecord(context);
		} else if (key.equals("bAppFirewall") && isChecked) {
			// runs su, so off the UI thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					// No error Toast from this thread, which has no Looper; a failure reaches only
					// the log that Api writes.
					Api.applySavedIptablesRules(context, false);
				}
			}).start();
		}
	}
}
