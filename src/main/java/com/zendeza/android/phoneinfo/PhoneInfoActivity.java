/*
 * Builds a hardware and system information screen. onCreate titles seven grouped layouts, starts a
 * spinning loading image, and posts a runnable that fills each group one second later on the main
 * thread. Each group is filled through setPhoneInfoItem, after which the spinner is hidden and the
 * progress bar and two speed-test buttons are shown. onResume reports root status and several
 * stored feature switches as analytics events. Clicking either button disables both and starts a
 * SpeedTest download of a fixed file with its expected byte size, while setProgressBar and
 * showSpeed let progress and the result come back. onBackPressed nulls the button fields, which
 * initInfo and showSpeed check before touching them.
 */
package com.zendeza.android.phoneinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class PhoneInfoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = PhoneInfoActivity.class.getSimpleName();

	// SpeedTest downloading file
	private static final String DOWNLOAD_FILE_URL1 = "http://p.gdown.baidu.com/dc004509b028be5408481553494783eada8c50a7704ae8bb0f320fe3798aed406a0dfc5ec546c2560d1c21d15db27b7e5e5377f54cfa1cdc9965759b0ca331c3140122afbfa1fd248eca6e3d41b83eca078ff535e19def9b9403479633145835f0ff987b0e5dea1a3d33c20b805c812018be5dd30d525a439d66e6f8a32553f100e0b5feb853dd29c5c71212a6ab066a9f9e8c0dbca5fb12e8441ec5073d709dcabec22955d858d295305ff6c69a129ddb580f4594882b5e07890876493a09282093102d7e6c0d3e2234066a98a8630dd91c4b93730511d28daebd93c345ae235e420445c69f9bea7cfb96a509d525a14ea1a54c5105230cca6bf693b5ad0d45ef0f26b6900464aba508eecd02d581e4eefa28a16ef087e4";
	/**
	 * Second download target, started by the normal speed-test button; each URL must stay paired
	 * with its matching expected size below.
	 */
	private static final String DOWNLOAD_FILE_URL2 = "http://p.gdown.baidu.com/3af5720e275a859cf8eafc32b191c6dfac3b46ab09d5ed14f1a06bdb8e097719b705038cd1e64293a83f3508eee75d2a68565edac1e3b3f191fe8286e5d0529ec6038afaba0ba68af2935192479ee37576a51f93848be0bf78b72a3112a0402070212f1b70bc295b408fea7825bdc7c1af4e3dd75bdfd9e890ddc1a4335a767eb7c9ccaca922bef8bb1b4767bfe1e20d4f4651467e1d1ce9e880b7a44f24c159a8095bb881cc33d32093102d7e6c0d3eb26ce542781dca728ccb085190280786f3272bdbe1b72a78ae840581715051d31110a14246bfd1e0ecb93ea0df76879b01ce3ff682446ef0437da297ef2e9c8c38a4581737122769f7b7a3e9a84288038face771ccc3d615";
	/**
	 * Passed to SpeedTest as the expected byte count together with the URL of the same number.
	 */
	private static final int EXPECTED_SIZE_IN_BYTES_1 = 153650; // file1 size =
																// 153650 Bytes
	private static final int EXPECTED_SIZE_IN_BYTES_2 = 871586; // file2 size =
																// 871586 Bytes
	
	// Network Type
	private static final String NETWORK_CDMA = "CDMA: Either IS95A or IS95B (2G)";
	private static final String NETWORK_EDGE = "EDGE (2.75G)";
	private static final String NETWORK_EVDO_0 = "EVDO revision 0 (3G)";
	private static final String NETWORK_EVDO_A = "EVDO revision A (3G - Transitional)";
	private static final String NETWORK_GPRS = "GPRS (2.5G)";
	private static final String NETWORK_HSDPA = "HSDPA (3G - Transitional)";
	private static final String NETWORK_HSPA = "HSPA (3G - Transitional)";
	private static final String NETWORK_HSUPA = "HSUPA (3G - Transitional)";
	private static final String NETWORK_UMTS = "UMTS (3G)";
	private static final String NETWORK_EVDO_B = "EVDO revision B (3G - Transitional)";
	private static final String NETWORK_1X_RTT = "1xRTT  (2G - Transitional)";
	private static final String NETWORK_IDEN = "iDen (2G)";
	
	/**
	 * Returned by mapNetworkTypeToName both for the explicit unknown code and for any code that no
	 * case matches.
	 */
	private static final String NETWORK_UNKOWN = "Unknown";
	
	// Phone Type
	private static final String PHONE_CDMA = "CDMA";
	/**
	 * Labels returned by mapDeviceTypeToName for the three phone-type codes it handles.
	 */
	private static final String PHONE_GSM = "GSM";
	private static final String PHONE_NONE = "No radio";

	// SIM_State
	private static final String SIM_ABSENT = "Absent";
	/**
	 * Labels returned by mapSimStateToName, one per SIM state code it handles.
	 */
	private static final String SIM_PIN_REQUIRED = "PIN required";
	private static final String SIM_PUK_REQUIRED = "PUK required";
	private static final String SIM_NETWORK_LOCKED = "Network locked";
	private static final String SIM_READY = "Ready";
	private static final String SIM_UNKNOWN = "Unknown";

	/**
	 * Created while the activity is constructed, so it is bound to the main thread and the posted
	 * runnable runs there and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Each group receives rows from one init method, which then makes the group visible.
	 */
	private LinearLayout cpuLayout, gpuLayout, storageLayout, screenLayout,
			cameraLayout, networkLayout, sysLayout;
	/**
	 * Needed by setPhoneInfoItem; it is assigned in onCreate before the runnable that uses it is
	 * posted.
	 */
	private LayoutInflater li;
	private Button btnSpeedTest;
	private Button btnSpeedTestNormal;
	
	private ImageView imgLoading;
	private Animation rotateAnimation;
	private ProgressBar progressbar;
	/**
	 * Fills every group, then stops the loading spinner by hiding it and clearing its rotation.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			initInfo();
			imgLoading.setVisibility(View.GONE);
			imgLoading.clearAnimation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.hardware_details);
		Utils.setActionBar(this, getResources().getString(R.string.phone_info_title), 1);

		cpuLayout = (LinearLayout) findViewById(R.id.cpu_group);
		gpuLayout = (LinearLayout) findViewById(R.id.gpu_group);
		storageLayout = (LinearLayout) findViewById(R.id.storage_group);
		screenLayout = (LinearLayout) findViewById(R.id.screen_group);
		cameraLayout = (LinearLayout) findViewById(R.id.camera_group);
		networkLayout = (LinearLayout) findViewById(R.id.network_group);
		sysLayout = (LinearLayout) findViewById(R.id.system_group);
		progressbar = (ProgressBar) findViewById(R.id.progress_horizontal);
		
		btnSpeedTest = (Button) findViewById(R.id.btnSpeedTest);
		btnSpeedTest.setOnClickListener(this);
		
		btnSpeedTestNormal = (Button) findViewById(R.id.btnSpeedTestNormal);
		btnSpeedTestNormal.setOnClickListener(this);
		

		((TextView) cpuLayout.findViewById(R.id.group_title)).setText("CPU");
		((TextView) gpuLayout.findViewById(R.id.group_title)).setText("GPU");
		((TextView) storageLayout.findViewById(R.id.group_title))
				.setText("存储");
		((TextView) screenLayout.findViewById(R.id.group_title))
				.setText("屏幕");
		((TextView) networkLayout.findViewById(R.id.group_title))
				.setText("网络信息");
		((TextView) cameraLayout.findViewById(R.id.group_title))
				.setText("摄像头");
		((TextView) sysLayout.findViewById(R.id.group_title))
				.setText("系统和软件");

		// Starting Rotate Animation
		imgLoading = (ImageView) findViewById(R.id.imgLoading);
		// The spinner keeps rotating until the runnable clears it after the info is built.
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		imgLoading.startAnimation(rotateAnimation);
		li = LayoutInflater.from(this);
		// Because initInfo runs on the main thread and blocks it, the delay lets the screen with
		// the spinning image draw first.
		handler.postDelayed(runnable, 1000); // heavy tasks running delay
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the analytics pause call in onPause for session tracking.
		MobclickAgent.onResume(this);
		
		// Read-only use of the shared "TaskManager" preferences; missing keys fall back to the
		// defaults given in each getBoolean call.
		SharedPreferences settings = this.getSharedPreferences("TaskManager", MODE_PRIVATE);	
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// For root users a long toast recommends the strong cleaning service whenever
		// bCleanService is false or unset.
		if(Api.hasRootAccess(this, false)){   //Root user
			hashMap.put("root", "yes");
			if(settings.getBoolean("bCleanService", false) == false){
				Toast.makeText(this, "您是ROOT用户，强烈建议开启 强力清扫后台服务，一键清理更干净！", Toast.LENGTH_LONG).show();
			}
		}else{  //No root user
			hashMap.put("root", "no");
		}
		MobclickAgent.onEvent(this, "root", hashMap);
		// The same map is reused for all three events, so it is cleared before refilling and each
		// event gets only its own keys.
		hashMap.clear();

		
		// Each floating-window switch is reported as "yes" or "no"; an unset switch counts as
		// "no".
		if(settings.getBoolean("bTrafficWindow", false)==true){
			hashMap.put("TrafficWindow", "yes");
		}else{
			hashMap.put("TrafficWindow", "no");
		}
		if(settings.getBoolean("bShortcutWindow", false)==true){
			hashMap.put("ShortcutWindow", "yes");
		}else{
			hashMap.put("ShortcutWindow", "no");
		}
		if(settings.getBoolean("bCpuWindow", false)==true){
			hashMap.put("CpuWindow", "yes");
		}else{
			hashMap.put("CpuWindow", "no");
		}	
		MobclickAgent.onEvent(this, "floatingWindow", hashMap);
		hashMap.clear();
		
		if(settings.getBoolean("bAutoClean", false)==true){
			hashMap.put("AutoClean", "yes");
		}else{
			hashMap.put("AutoClean", "no");
		}
		if(settings.getBoolean("bAutoStartManager", false)==true){
			hashMap.put("AutoStartManager", "yes");
		}else{
			hashMap.put("AutoStartManager", "no");
		}
		// Unlike the other switches these two default to true, so an unset preference is reported
		// as "yes".
		if(settings.getBoolean("bMissedCallReminder", true)==true){
			hashMap.put("MissedCallReminder", "yes");
		}else{
			hashMap.put("MissedCallReminder", "no");
		}
		if(settings.getBoolean("bSMSReminder", true)==true){
			hashMap.put("SMSReminder", "yes");
		}else{
			hashMap.put("SMSReminder", "no");
		}	
		if(settings.getBoolean("bSignalGuard", false)==true){
			hashMap.put("SignalGuard", "yes");
		}else{
			hashMap.put("SignalGuard", "no");
		}	
		if(settings.getBoolean("bWeChat", false)==true){
			// The bWeChat preference is reported under the key "WeCharGuard".
			hashMap.put("WeCharGuard", "yes");
		}else{
			hashMap.put("WeCharGuard", "no");
		}
		if(settings.getBoolean("bAppLock", false)==true){
			hashMap.put("AppLock", "yes");
		}else{
			hashMap.put("AppLock", "no");
		}
		if(settings.getBoolean("bAutoTimeSync", false)==true){
			hashMap.put("AutoTimeSync", "yes");
		}else{
			hashMap.put("AutoTimeSync", "no");
		}
		MobclickAgent.onEvent(this, "basicFeatures", hashMap);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session started in onResume.
		MobclickAgent.onPause(this);
	}
	
	// initialize Phone Hardware Info
	public void initInfo() {
		// Each call appends rows only to its own group, so the call order sets no cross-group
		// dependency; the buttons appear only after all groups are built.
		initCpuInfo();
		initGpuInfo();
		initStorageInfo();
		initScreenInfo();
		initNetworkInfo();
		initCameraInfo();
		initSystemInfo();
		progressbar.setVisibility(View.VISIBLE);
		// The posted runnable is not removed on back press, so it can run after onBackPressed has
		// nulled the buttons; this check keeps it from touching them.
		if (btnSpeedTest != null && btnSpeedTestNormal != null){
			btnSpeedTest.setVisibility(View.VISIBLE);
			btnSpeedTestNormal.setVisibility(View.VISIBLE);
		}
			
		UmengUpdateAgent.update(this); // 友盟应用更新
	}

	// 获取网络信息
	public void initNetworkInfo() {
		// The telephone and Wi-Fi branches each read indices 0 through 4 of the returned array, so
		// both info methods must return at least five entries; any other network type shows a
		// single unavailable row.
		NetworkManager nm = new NetworkManager(this);
		if (nm.getNetworkType() == NetworkManager.NetworkType.NETWORK_TELEPHONE) {
			String[] str = nm.getTelephoneInfo();
			setPhoneInfoItem("网络类型", str[0], networkLayout);
			setPhoneInfoItem("SIM卡序号", str[1], networkLayout);
			setPhoneInfoItem("国家代码", str[2], networkLayout);
			setPhoneInfoItem("网络状态", str[3], networkLayout);
			setPhoneInfoItem("网络IP", str[4], networkLayout);
		} else if (nm.getNetworkType() == NetworkManager.NetworkType.NETWORK_WIFI) {
			String str[] = nm.getWifiInfo();
			setPhoneInfoItem("网络类型", str[0], networkLayout);
			setPhoneInfoItem("SSID", str[1], networkLayout);
			setPhoneInfoItem("BSSID", str[2], networkLayout);
			setPhoneInfoItem("MAC地址", str[3], networkLayout);
			setPhoneInfoItem("IP地址", str[4], networkLayout);

		} else {
			setPhoneInfoItem("网络类型", "当前网络不可用", networkLayout);
		}
		networkLayout.setVisibility(View.VISIBLE);
	}

	// 获取系统信息
	public void initSystemInfo() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Manufacturer and model are joined by one space into a single row value.
		setPhoneInfoItem("手机型号", new StringBuilder().append(Build.MANUFACTURER)
				.append(" ").append(Build.MODEL).toString(), sysLayout);
		setPhoneInfoItem("手机IMEI串号", tm.getDeviceId(), sysLayout);
		// mapDeviceTypeToName returns null for codes other than GSM, CDMA and none, so such a row
		// gets a null value.
		setPhoneInfoItem("手机制式", mapDeviceTypeToName(tm.getPhoneType()),
				sysLayout);
		setPhoneInfoItem("网络运营商", tm.getNetworkOperatorName(), sysLayout);
		// Unknown and unmatched network codes are shown as "Unknown".
		setPhoneInfoItem("网络类型", mapNetworkTypeToName(tm.getNetworkType()),
				sysLayout);
		setPhoneInfoItem("SIM卡状态", mapSimStateToName(tm.getSimState()), sysLayout);
		setPhoneInfoItem("系统版本号", "Android " + Build.VERSION.RELEASE, sysLayout);
		setPhoneInfoItem("固件版本", Build.DISPLAY, sysLayout);

		// The baseband row is added only when a non-empty value comes back; getRadioVersion yields
		// null on any reflection failure and the empty default when the property is unset.
		String strRadioVersion = getRadioVersion();
		if (strRadioVersion != null && strRadioVersion.length() != 0)
			setPhoneInfoItem("基带版本", strRadioVersion, sysLayout);

		PackageInfo info = null;
		try {
			// On NameNotFoundException the app-version row is skipped and the remaining rows are
			// still added.
			info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			setPhoneInfoItem(this.getResources().getString(R.string.app_name) + "软件版本",
					info.versionName, sysLayout);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A fixed contact row always ends the system group.
		setPhoneInfoItem("联系我们", "support@example.com", sysLayout);
		
		
		sysLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the hidden android.os.SystemProperties.get(key, default) through reflection; the
	 * method is static, so it is invoked with a null receiver. Any exception is swallowed and null
	 * is returned.
	 */
	public String getRadioVersion() {
		String strRet = null;
		try {
			Class<?> cl = Class.forName("android.os.SystemProperties");
			Method m = cl.getMethod("get", String.class, String.class);
			strRet = (String) m.invoke(null, "gsm.version.baseband", "");

		} catch (Exception e) {
			;
		}

		return strRet;
	}

	// 获取摄像头信息
	public void initCameraInfo() {
		// Build.VERSION.SDK is a string and is parsed here; the per-camera APIs used below exist
		// from API level 9, so on older systems no camera rows are added and the group is not
		// shown.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 9) {
			int iNum = Camera.getNumberOfCameras();
			Log.i(TAG, "Num:" + iNum);
			for (int i = 0; i < iNum; i++) {
				Camera.CameraInfo ci = new Camera.CameraInfo();
				Camera.getCameraInfo(i, ci);
				// Opening a camera in use, or an empty size list, throws a RuntimeException. That
				// camera is then released if open, skipped, and the loop goes on.
				Camera camera = null;
				try {
					camera = Camera.open(i);
					Camera.Parameters cp = camera.getParameters();
					List<Camera.Size> list = cp.getSupportedPictureSizes();
					// Pixel counts are expressed in units of ten thousand, rounded up. The larger
					// of the first and last supported sizes is kept, which covers lists sorted in
					// either direction; entries in between are not examined. Example: 3264x2448
					// gives 7990272 / 10000 = 799.03, ceil 800, shown as "800万".
					int Pixes1 = (int) Math.ceil((list.get(0).height)
							* (list.get(0).width) / 10000.000);
					int iSize = list.size();
					int Pixes2 = (int) Math.ceil((list.get(iSize - 1).height)
							* (list.get(iSize - 1).width) / 10000.000);
					int Pixes = 0;
					if (Pixes1 > Pixes2)
						Pixes = Pixes1;
					else
						Pixes = Pixes2;
					// Cameras facing neither back nor front add no row.
					if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
						setPhoneInfoItem("后置摄像头", String.valueOf(Pixes)
								+ "万", cameraLayout);
					else if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						setPhoneInfoItem("前置摄像头", String.valueOf(Pixes)
								+ "万", cameraLayout);
					}
					// Releasing frees the camera for other users and for later opens.
					camera.release();
				} catch (RuntimeException e) {
					e.printStackTrace();
					if (camera != null) {
						camera.release();
					}
				}
			}
			// The group is shown whenever at least one camera is reported, even if every open
			// failed and no row was added.
			if (iNum != 0)
				cameraLayout.setVisibility(View.VISIBLE);
		}
	}

	// 获取屏幕信息
	public void initScreenInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		// The resolution is shown as width*height of the default display, for example "720*1280",
		// followed by a density row in DPI.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setPhoneInfoItem("屏幕分辨率", String.valueOf(dm.widthPixels) + "*"
				+ String.valueOf(dm.heightPixels), screenLayout);
		setPhoneInfoItem("屏幕密度", String.valueOf(dm.densityDpi) + " DPI",
				screenLayout);
		screenLayout.setVisibility(View.VISIBLE);
	}

	// 获取存储信息
	public void initStorageInfo() {

		// Available and total RAM are joined as "available/total", with a single MB suffix after
		// the total.
		setPhoneInfoItem(
				"RAM (可用/全部)",
				String.valueOf(StorageManager.getAvailRam(this)) + "/"
						+ StorageManager.getTotalRam() + "MB", storageLayout);

		// As the label shows, index 0 holds the total and index 1 the available amount.
		int[] res = StorageManager.getRomInfo();
		setPhoneInfoItem("ROM (可用/全部)", String.valueOf(res[1]) + "/"
				+ String.valueOf(res[0]) + "MB", storageLayout);

		res = StorageManager.getSDInfo();
		// A zero total skips the SD row, which also keeps the percentage from dividing by zero.
		// Integer division truncates: 500 available of 2000 gives "500/2000MB  剩余:25%", and 333 of
		// 1000 gives 33%.
		if(res[0]!=0){
			setPhoneInfoItem("SD (可用/全部)",
					String.valueOf(res[1]) + "/" + String.valueOf(res[0]) + "MB  剩余:" + String.valueOf(res[1]*100/res[0]) + "%",
					storageLayout);
		}
		storageLayout.setVisibility(View.VISIBLE);
	}

	public void initGpuInfo() {
		try {
			StringBuilder res = new StringBuilder();
			int ret_code = 0;

			// Output of the root script is appended to res; only a zero return code with non-empty
			// output is parsed.
			ret_code = Api.runScriptAsRoot(this, "dumpsys SurfaceFlinger", res);
			if (ret_code == 0 && res.length() > 0) { // success
				Log.i(TAG, "dumpsys result length: " + res.length());
				// The text from the first "GLES" up to the next newline is split on commas into
				// vendor, renderer and version. For example "GLES: VendorX, RendererY, OpenGL ES
				// 3.0" yields vendor "VendorX"; only the first three fields are used.
				int start = res.indexOf("GLES");

				if (start != -1) {
					int end = res.indexOf("\n", start);
					String[] strs = res.substring(start, end).split(",");
					if (strs.length > 0)
						setPhoneInfoItem("GPU 供应商",
								strs[0].replace("GLES:", "").trim(), gpuLayout);
					if (strs.length > 1)
						setPhoneInfoItem("GPU 渲染器", strs[1].trim(), gpuLayout);
					if (strs.length > 2)
						setPhoneInfoItem("GPU 版本(OpenGL)", strs[2].trim(),
								gpuLayout);

					// The GPU group becomes visible only when a GLES line was found.
					gpuLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initCpuInfo() {
		// The first element of the CPU info array is used as the model row.
		setPhoneInfoItem("CPU 型号", CpuManager.getCpuInfo()[0], cpuLayout);
		setPhoneInfoItem("CPU 核心个数",
				String.valueOf(CpuManager.getNumCores()), cpuLayout);
		String maxCpuFreq = CpuManager.getMaxCpuFreq();
		try {
			// An empty frequency string skips the row. A non-numeric value is caught below, and
			// the CPU group is still shown. For example, "1512000" kHz is shown as 1512MHz.
			if (maxCpuFreq.length() != 0)
				setPhoneInfoItem(
						"CPU 最大超频",
						String.valueOf(Integer.parseInt(maxCpuFreq) / 1000)
								+ "MHz", cpuLayout);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		cpuLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Each row is inflated without a parent and appended, so rows appear in the order the init
	 * methods add them.
	 */
	@SuppressLint("InflateParams")
	public void setPhoneInfoItem(String label, String value, LinearLayout group) {
		View view = li.inflate(R.layout.phoneinfo_item, null);
		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setText(label);
		textView = (TextView) view.findViewById(R.id.text2);
		textView.setText(value);
		group.addView(view);

	}

	/**
	 * Touches a view, so callers must be on the main thread.
	 */
	public void setProgressBar(int nProgress){
		progressbar.setProgress(nProgress);
	}
	
	@Override
	public void onClick(View v) {
		Toast.makeText(this, "系统开始测试，请稍候...", Toast.LENGTH_SHORT).show();
		// Both buttons stay disabled until showSpeed re-enables them, so only one test runs from
		// this screen at a time.
		progressbar.setProgress(0);
		btnSpeedTest.setEnabled(false);
		btnSpeedTestNormal.setEnabled(false);
		
		switch(v.getId()){
		case R.id.btnSpeedTest:
			// Each button pairs its own URL with the matching expected size.
			new SpeedTest(this, DOWNLOAD_FILE_URL1, EXPECTED_SIZE_IN_BYTES_1).start();
			break;
		case R.id.btnSpeedTestNormal:
			new SpeedTest(this, DOWNLOAD_FILE_URL2, EXPECTED_SIZE_IN_BYTES_2).start();
			break;
		default:break;	
		}	

	}

	/**
	 * The null check skips the dialog after a back press has nulled the buttons; speed is shown in
	 * kB/s, and any exception while building or showing the dialog is printed and swallowed.
	 */
	public void showSpeed(String speed){
			if (btnSpeedTest != null){
				try {
					btnSpeedTest.setEnabled(true);
					btnSpeedTestNormal.setEnabled(true);
					Dialog dg = new AlertDialog.Builder(PhoneInfoActivity.this).setTitle("网络测速")
							.setMessage("网络平均下载速度：" + speed + "kB/s").create();
					dg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i(TAG, "finish");
		// Nulled so later callbacks such as initInfo and showSpeed skip their UI work on a closing
		// screen.
		btnSpeedTest = null;
		btnSpeedTestNormal = null;
		finish();
		// Called right after finish so the exit uses the slide animations.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	
	/**
	 * Returns null for any phone-type code besides the three handled.
	 */
	private String mapDeviceTypeToName(int code) {
		String result = null;
		switch (code) {
		case TelephonyManager.PHONE_TYPE_GSM:
			result = PHONE_GSM;
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			result = PHONE_CDMA;
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			result = PHONE_NONE;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Every code maps to a label; unmatched codes fall back to "Unknown".
	 */
	private String mapNetworkTypeToName(int code) {
		String result = null;
		switch (code) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			result = NETWORK_1X_RTT;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			result = NETWORK_CDMA;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			result = NETWORK_EDGE;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			result = NETWORK_EVDO_0;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			result = NETWORK_EVDO_A;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			result = NETWORK_EVDO_B;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			result = NETWORK_GPRS;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			result = NETWORK_HSDPA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			result = NETWORK_HSPA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			result = NETWORK_HSUPA;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			result = NETWORK_IDEN;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			result = NETWORK_UMTS;
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			result = NETWORK_UNKOWN;
			break;
		default:
			result = NETWORK_UNKOWN;
			break;
		}
		return result;
	}
	
	/**
	 * Returns null for any SIM state code besides the six handled.
	 */
	private static String mapSimStateToName(int code) {
	    String result = null;
	    switch (code) {
	      case TelephonyManager.SIM_STATE_ABSENT:
	        result = SIM_ABSENT;
	        break;
	      case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
	        result = SIM_NETWORK_LOCKED;
	        break;
	      case TelephonyManager.SIM_STATE_PIN_REQUIRED:
	        result = SIM_PIN_REQUIRED;
	        break;
	      case TelephonyManager.SIM_STATE_PUK_REQUIRED:
	        result = SIM_PUK_REQUIRED;
	        break;
	      case TelephonyManager.SIM_STATE_READY:
	        result = SIM_READY;
	        break;
	      case TelephonyManager.SIM_STATE_UNKNOWN:
	        result = SIM_UNKNOWN;
	        break;
	      default:
	        break;
	    }
	    return result;
	  }

	
}
