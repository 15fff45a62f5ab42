/*
 * Checks the phone information screen. It fills fake telephony, camera, network, Wi-Fi, memory,
 * storage and root-shell values, opens the activity, and expects the rows of each info group to
 * appear one second later as "label=value;" strings. It also covers the loading spinner, missing
 * parts such as no root, no SD card or no network, the root hint and analytics events on resume,
 * and the two download speed tests against a local web server used as the HTTP proxy. setUp resets
 * RootShell and grants the phone-state permission, so the IMEI and SIM rows can be read.
 */
package com.zendeza.android.phoneinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.testing.RootShell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneInfoActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		RootShell.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId("860000000000001");
		tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		tm.setNetworkOperatorName("中国移动");
		tm.setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSimSerialNumber("89860000000000000001");
		tm.setNetworkCountryIso("cn");
	}

	private static void network(int type, String typeName, String subtypeName, boolean connected) {
		// The arguments are no detailed state, the given type, subtype 0, available, and the
		// connected flag.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
		// the names a phone's NetworkInfo carries, which the shadow leaves out
		ReflectionHelpers.setField(ni, "mTypeName", typeName);
		ReflectionHelpers.setField(ni, "mSubtypeName", subtypeName);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ni);
	}

	private static void camera(int id, int facing, String pictureSizes) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		// the shadow keeps each camera's parameters, so the activity gets these
		Camera c = Camera.open(id);
		// The camera row is expected to use the largest picture size. 800x600 gives 480,000
		// pixels, shown as 48万, while 3264x2448, about 7.99 million pixels, is shown as 800万.
		c.getParameters().set("picture-size-values", pictureSizes);
		c.release();
	}

	private static PhoneInfoActivity open() {
		return Robolectric.buildActivity(PhoneInfoActivity.class).setup().get();
	}

	/** The group's rows as "label=value;" one after another. */
	private static String rows(PhoneInfoActivity a, int group) {
		LinearLayout g = (LinearLayout) a.findViewById(group);
		StringBuilder sb = new StringBuilder();
		// Child 0 is left out; only the children after it are read as rows with a text1 label and
		// a text2 value.
		for (int i = 1; i < g.getChildCount(); i++) {
			View row = g.getChildAt(i);
			sb.append(((TextView) row.findViewById(R.id.text1)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.text2)).getText()).append(';');
		}
		return sb.toString();
	}

	private static boolean shown(PhoneInfoActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void groupsFillAfterOneSecond() throws Exception {
		// This is the root shell's output. The GPU row is expected to split the GLES line at its
		// commas into vendor, renderer and version.
		RootShell.answer("Display 0\nGLES: Qualcomm, Adreno (TM) 330, OpenGL ES 3.0 V@53.0\nEGL\n");
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "320x240,640x480,800x600");
		camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "3264x2448,640x480");
		network(ConnectivityManager.TYPE_WIFI, "WIFI", "", true);
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setSSID("HomeNet");
		shadowOf(wi).setBSSID("00:11:22:33:44:55");
		shadowOf(wi).setMacAddress("02:00:00:aa:bb:cc");
		shadowOf(wi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		ShadowSystemProperties.override("gsm.version.baseband", "M8960A-1.0");
		// These are block counts: total, free and available. With 4096-byte blocks, 262144 blocks
		// make 1024MB and 65536 make 256MB. For the SD card, 1048576 and 262144 blocks make 4096MB
		// and 1024MB, which is 25% free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 65536, 65536);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1048576, 262144, 262144);

		// frames move the clock only when looper time is moved, so the spinner cannot take the second
		ShadowChoreographer.setPaused(true);
		PhoneInfoActivity a = open();
		assertTrue(shown(a, R.id.imgLoading) && a.findViewById(R.id.imgLoading).getAnimation() != null);
		assertFalse(shown(a, R.id.cpu_group) || shown(a, R.id.btnSpeedTest));

		// After exactly one second the spinner must be gone and every group filled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shown(a, R.id.imgLoading) || a.findViewById(R.id.imgLoading).getAnimation() != null);
		assertTrue(shown(a, R.id.btnSpeedTest) && shown(a, R.id.btnSpeedTestNormal));
		assertTrue(rows(a, R.id.cpu_group).matches("CPU 型号=.*;CPU 核心个数=[1-9][0-9]*;(CPU 最大超频=[0-9]+MHz;)?"));
		assertEquals("GPU 供应商=Qualcomm;GPU 渲染器=Adreno (TM) 330;GPU 版本(OpenGL)=OpenGL ES 3.0 V@53.0;", rows(a, R.id.gpu_group));
		assertTrue(rows(a, R.id.storage_group).matches(
				"RAM \\(可用/全部\\)=512/[1-9][0-9]*MB;ROM \\(可用/全部\\)=256/1024MB;SD \\(可用/全部\\)=1024/4096MB  剩余:25%;"));
		// 360x640 dp at xhdpi, twice the base density, gives 720*1280 pixels and 320 DPI.
		assertEquals("屏幕分辨率=720*1280;屏幕密度=320 DPI;", rows(a, R.id.screen_group));
		assertEquals("网络类型=WIFI;SSID=\"HomeNet\";BSSID=00:11:22:33:44:55;MAC地址=02:00:00:aa:bb:cc;IP地址=192.168.1.23;",
				rows(a, R.id.network_group));
		assertEquals("后置摄像头=48万;前置摄像头=800万;", rows(a, R.id.camera_group));
		assertTrue(rows(a, R.id.system_group), rows(a, R.id.system_group).matches("手机型号=.+;手机IMEI串号=860000000000001;手机制式=GSM;"
				+ "网络运营商=中国移动;网络类型=HSPA \\(3G - Transitional\\);SIM卡状态=Ready;系统版本号=Android .+;固件版本=.*;"
				+ "基带版本=M8960A-1.0;.+软件版本=1.0;联系我们=.+;"));
		for (int group : new int[] { R.id.cpu_group, R.id.gpu_group, R.id.storage_group, R.id.screen_group, R.id.camera_group,
				R.id.network_group, R.id.system_group }) {
			assertTrue(shown(a, group));
		}
	}

	@Test
	public void phoneNetworkNoNetworkAndMissingParts() throws Exception {
		// With root refused there is no GPU output, so the GPU group stays hidden. An empty size
		// list leaves the camera group with no rows.
		RootShell.refuse();
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "");
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE", true);
		PhoneInfoActivity a = open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(rows(a, R.id.network_group),
				rows(a, R.id.network_group).startsWith("网络类型=LTE;SIM卡序号=89860000000000000001;国家代码=cn;网络状态=CONNECTED;网络IP="));
		assertFalse(rows(a, R.id.storage_group).contains("SD"));
		assertFalse(shown(a, R.id.gpu_group));
		assertEquals("", rows(a, R.id.camera_group));

		// A network that is not connected reduces the network group to a single "unavailable" row.
		network(ConnectivityManager.TYPE_WIFI, "WIFI", "", false);
		a = open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("网络类型=当前网络不可用;", rows(a, R.id.network_group));
	}

	@Test
	public void resumeGivesRootHintAndThreeEvents() throws Exception {
		open();
		assertEquals("您是ROOT用户，强烈建议开启 强力清扫后台服务，一键清理更干净！", ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
		// Log entries 1 to 3 are the three onEvent calls of the first resume, in this order; entry
		// 0 is left out.
		String events = logs.get(1).msg + "|" + logs.get(2).msg + "|" + logs.get(3).msg;
		assertTrue(events, events.matches("onEvent root \\{root=yes\\}\\|onEvent floatingWindow \\{.*CpuWindow=no.*\\}"
				+ "\\|onEvent basicFeatures \\{.*MissedCallReminder=yes.*\\}"));

		app.getSharedPreferences("TaskManager", Context.MODE_PRIVATE).edit().putBoolean("bCleanService", true).commit();
		open();
		RootShell.refuse();
		app.getSharedPreferences("TaskManager", Context.MODE_PRIVATE).edit().putBoolean("bCleanService", false).commit();
		open();
		// Across three opens only the first shows the hint: turning bCleanService on suppresses
		// it, and so does losing root.
		assertEquals(1, ShadowToast.shownToastCount());
		logs = ShadowLog.getLogsForTag("MobclickAgent");
		// The root event is third from the end because two other events follow it in the last
		// resume.
		assertEquals("onEvent root {root=no}", logs.get(logs.size() - 3).msg);
	}

	/** Clicks the button and waits for the speed dialog; returns the dialog's message. */
	private static String speedTest(PhoneInfoActivity a, int button) throws InterruptedException {
		// The last dialog before the click is kept, so a new dialog can be told apart from it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(button).performClick();
		assertFalse(a.findViewById(R.id.btnSpeedTest).isEnabled() || a.findViewById(R.id.btnSpeedTestNormal).isEnabled());
		// Waits at most 200 × 50 ms = 10 s. Sleeping gives the download thread time to run, and
		// idle delivers what it posts to the main thread.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.findViewById(R.id.btnSpeedTest).isEnabled() && a.findViewById(R.id.btnSpeedTestNormal).isEnabled());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void speedTestsShowAverageSpeed() throws Exception {
		WebServer web = new WebServer(0, 0, "/dc004509=153650", "/3af5720e=871586");
		web.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
		try {
			PhoneInfoActivity a = open();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ProgressBar progress = (ProgressBar) a.findViewById(R.id.progress_horizontal);
			assertTrue(speedTest(a, R.id.btnSpeedTest).matches("网络平均下载速度：[0-9]+kB/s"));
			assertEquals(100, progress.getProgress());
			assertEquals("系统开始测试，请稍候...", ShadowToast.getTextOfLatestToast());
			// Setting the bar to 50 proves that the second test drives it back to 100 on its own.
			progress.setProgress(50);
			assertTrue(speedTest(a, R.id.btnSpeedTestNormal).matches("网络平均下载速度：[0-9]+kB/s"));
			assertEquals(100, progress.getProgress());

			web.close();
			// A port that was opened and closed has nothing listening on it, so the download fails
			// and the average speed shown is 0kB/s.
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			assertEquals("网络平均下载速度：0kB/s", speedTest(a, R.id.btnSpeedTest));
		} finally {
			web.close();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
