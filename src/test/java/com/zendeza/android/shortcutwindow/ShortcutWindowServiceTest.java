/*
 * Checks the floating shortcut window service. It starts the service and expects a draggable
 * button window whose position is saved to preferences, and whose tap opens a panel window showing
 * only the checked shortcuts, sized by density. The tests then tap each shortcut and check the
 * screen started, the clean done, the services stopped or started, the root scripts run, the lock
 * and the screenshot. Windows are read back from the shadow window manager, newest last, so most
 * checks look at last().
 */
package com.zendeza.android.shortcutwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.Button;

import com.zendeza.android.onekeyclean.Apps;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.testing.RootShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutWindowServiceTest {

	/**
	 * JUnit makes a new instance for each test method, so these fields are set up afresh each
	 * time.
	 */
	private Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs = app.getSharedPreferences("TaskManager", 0);
	private List<View> windows;

	private View last() {
		// The shadow lists every view added as a window, oldest first, so the last entry is the
		// newest window.
		windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return windows.get(windows.size() - 1);
	}

	/** Creates the service and taps its button: the panel is the last window. */
	private ViewGroup openPanel() {
		Robolectric.buildService(ShortcutWindowService.class).create();
		last().performClick();
		return (ViewGroup) last();
	}

	/** Taps a shortcut of a new panel, which must close. */
	private void tap(int id) {
		openPanel().findViewById(id).performClick();
		assertTrue(last() instanceof Button);
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The shown views of the panel's row, by id name. */
	private String shown(ViewGroup panel, int row) {
		ViewGroup g = (ViewGroup) panel.getChildAt(row);
		String s = "";
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			s += v.getVisibility() == View.VISIBLE ? app.getResources().getResourceEntryName(v.getId()) + " " : "";
		}
		return s.trim();
	}

	private static void assertIs(String cls, Intent i) {
		assertEquals("com.zendeza.android." + cls, i.getComponent().getClassName());
	}

	@Test
	public void buttonStartsWithSettingDragsKeepsPositionAndTapTogglesPanel() {
		prefs.edit().putBoolean("bShortcutWindow", true).commit();
		// checkStartService starts the service only when bShortcutWindow is set, and its recorded
		// intent is then used to build the service.
		Utils.checkStartService(app, prefs);
		Robolectric.buildService(ShortcutWindowService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		View button = last();
		assertEquals(1, windows.size());
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// Dragging from (10, 10) to (40, 70) moves the button by 30 and 60, and the move is saved
		// as xtouch and ytouch.
		touch(button, MotionEvent.ACTION_MOVE, 40, 70);
		touch(button, MotionEvent.ACTION_UP, 40, 70);
		assertEquals(30, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
		assertEquals(30, prefs.getInt("xtouch", 0));
		assertEquals(60, prefs.getInt("ytouch", 0));

		touch(button, MotionEvent.ACTION_DOWN, 40, 70);
		// A one-pixel move still counts as a tap, so the panel opens at the saved y of 60. The
		// next tap closes it again, leaving only the button.
		touch(button, MotionEvent.ACTION_UP, 41, 70);
		assertEquals(60, ((WindowManager.LayoutParams) last().getLayoutParams()).y);
		touch(button, MotionEvent.ACTION_DOWN, 40, 70);
		touch(button, MotionEvent.ACTION_UP, 40, 70);
		assertEquals(button, last());
		assertEquals(1, windows.size());
	}

	@Test
	public void panelShowsCheckedButtonsSeparatorsBetweenThemAndWidthOfLongerRow() {
		SharedPreferences.Editor ed = prefs.edit().putInt("densityDpi", 480);
		// Unchecking these six items leaves three views in the first row and five in the second,
		// with separators only between visible buttons. The width follows the longer row.
		for (int i : new int[] { 0, 3, 4, 5, 7, 8 }) {
			ed.putBoolean("checkedItems" + i, false);
		}
		ed.commit();
		ViewGroup panel = openPanel();
		assertEquals("btnVolume tv2 btnClock", shown(panel, 0));
		assertEquals("btnScreenShot tv9 btnQuickClean tv10 btnFileRec", shown(panel, 1));
		assertEquals(216 * 2, panel.getLayoutParams().width);
		assertEquals(140 * 2, panel.getLayoutParams().height);

		ed = prefs.edit().putInt("densityDpi", 240);
		for (int i = 0; i < 11; i++) {
			// With only item 8 checked, the first row has nothing to show and is hidden entirely.
			ed.putBoolean("checkedItems" + i, i == 8);
		}
		ed.commit();
		panel = openPanel();
		assertEquals(View.GONE, panel.getChildAt(0).getVisibility());
		assertEquals("btnWeixinPic", shown(panel, 1));
		assertEquals(76, panel.getLayoutParams().width);
		assertEquals(70, panel.getLayoutParams().height);
	}

	@Test
	public void shortcutsOpenScreensCleanToggleWindowsBackKeyAndLockWithAdmin() throws Exception {
		// With the traffic window setting on, quit stops both window services, and the next
		// panel's quit restarts only the traffic service.
		prefs.edit().putBoolean("bTrafficWindow", true).commit();
		tap(R.id.btnHome);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		tap(R.id.btnVolume);
		assertIs("volumnadjust.MainActivity", shadowOf(app).getNextStartedActivity());
		tap(R.id.btnClock);
		assertIs("quickalarm.QuickAlarmActivity", shadowOf(app).getNextStartedActivity());
		tap(R.id.btnFileRec);
		assertIs("filetransit.MainActivity", shadowOf(app).getNextStartedActivity());
		tap(R.id.btnQuickPic);
		assertIs("quickpicnote.NotesList", shadowOf(app).getNextStartedActivity());
		assertTrue(prefs.getBoolean("FromShortcutWindow", false));
		Apps.install("com.example.game", false);
		Apps.run("com.example.game");
		tap(R.id.btnQuickClean);
		assertEquals("com.example.game", shadowOf(Apps.am()).getBackgroundPackage());
		assertEquals("系统清理完毕，谢谢！", ShadowToast.getTextOfLatestToast());

		tap(R.id.btnQuit);
		assertIs("trafficwindow.FloatingWindowService", shadowOf(app).getNextStoppedService());
		assertIs("cpuwindow.CpuWindowService", shadowOf(app).getNextStoppedService());
		// A click on the button opens a new panel, whose quit button then restarts the services.
		last().performClick();
		last().findViewById(R.id.btnQuit).performClick();
		assertIs("trafficwindow.FloatingWindowService", shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedService());

		RootShell.reset();
		tap(R.id.btnKeyback);
		// The panel closes first and the back key is sent on a later turn of the looper, so no
		// script exists yet.
		assertTrue(RootShell.scripts().isEmpty()); // the panel goes first
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("input keyevent 4", RootShell.scripts().get(0).trim());

		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Without an active device admin the lock shortcut shows a hint; once the admin is set,
		// the same tap locks the keyguard.
		tap(R.id.btnLock);
		assertFalse(km.isKeyguardLocked());
		assertEquals("请先在手机助手系统设置中打开锁屏功能，谢谢！", ShadowToast.getTextOfLatestToast());
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminSample.class));
		tap(R.id.btnLock);
		assertTrue(km.isKeyguardLocked());
	}

	@Test
	public void screenshotRunsScreencapAsRootThenOffersTheFileElseAsksForRoot() throws Exception {
		RootShell.reset();
		tap(R.id.btnScreenShot);
		// The capture is posted after a delay, so 500 ms of looper time lets it run. The file name
		// is expected as IMG_ plus an eight-digit date and a six-digit time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		List<String> scripts = RootShell.scripts();
		String dir = Environment.getExternalStorageDirectory() + "/Screenshots";
		String file = scripts.get(scripts.size() - 1).trim().replace("screencap -p ", "");
		assertTrue(file, file.matches(dir + "/IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals("截屏文件保存至" + file, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		RootShell.reset();
		RootShell.refuse();
		tap(R.id.btnScreenShot);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("请先将手机ROOT，谢谢！", ShadowToast.getTextOfLatestToast());
		assertTrue(RootShell.scripts().isEmpty());
	}

	@Test
	public void weixinPictureOpensNewestMmexportElseSaysNone() throws Exception {
		tap(R.id.btnWeixinPic);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不好意思"));
		File dir = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/WeiXin");
		dir.mkdirs();
		String[] names = { "mmexport1.jpg", "mmexport2.jpg", "other.jpg" };
		for (int i = 0; i < names.length; i++) {
			new File(dir, names[i]).createNewFile();
			// The last-modified times grow with i, so mmexport2 is the newest mmexport file.
			// other.jpg is newer still but must be passed over because of its name.
			new File(dir, names[i]).setLastModified(1000000L * (i + 1));
		}
		tap(R.id.btnWeixinPic);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(dir, "mmexport2.jpg")), view.getData());
	}
}
