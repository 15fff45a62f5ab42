/*
 * Gathers the app's shared helpers: title bar, popup and banner ad setup, size and text
 * formatting, alarm scheduling, service startup, process and memory queries, and root shell
 * commands for the clock, airplane mode and force-stopping packages. Nearly all methods are static
 * and independent; several compute a wall-clock time with Calendar and hand it to AlarmManager as
 * a one-shot RTC_WAKEUP alarm. Static sets hold package names that cleanMem and killAutoStartApp
 * consult, so other code must fill them before those calls. The instance fields carry radio states
 * from startSaverMode to stopSaverMode, so the two must be called in that order on the same
 * object.
 */
package com.zendeza.android.onekeyclean.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendeza.android.anniversarytimer.AnniversaryListAdapter;
import com.zendeza.android.anniversarytimer.AnniversaryPad;
import com.zendeza.android.anniversarytimer.AnniversaryRecord;
import com.zendeza.android.anniversarytimer.AnniversaryService;
import com.zendeza.android.applock.AppLockService;
import com.zendeza.android.batterysaver.BatteryWidgetService;
import com.zendeza.android.batteryusage.BatteryAlarm;
import com.zendeza.android.callinfowindow.CallInfoService;
import com.zendeza.android.cpuwindow.CpuWindowService;
import com.zendeza.android.financialcalc.AlarmStart;
import com.zendeza.android.onekeyclean.AutoCleanService;
import com.zendeza.android.onekeyclean.Onekeyclean;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.shortcutwindow.ShortcutWindowService;
import com.zendeza.android.signalguard.SignalGuardService;
import com.zendeza.android.taskmanager.DetailProcess;
import com.zendeza.android.taskmanager.PackagesInfo;
import com.zendeza.android.trafficwindow.FloatingWindowService;
import com.zendeza.android.trafficwindow.TrafficAlarmReceiver;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static helpers need no instance; only the saver mode pair reads and writes the fields of the
 * object they are called on.
 */
public class Utils extends Application {

	public static final boolean DEBUG_FLAG = false;
	public static String TAG = Utils.class.getSimpleName();

	public static String PROVIDER_INDEX = "";
	
	
	/**
	 * Each *State flag records whether that feature was on when startSaverMode switched it off, so
	 * stopSaverMode turns back on only what it turned off.
	 */
	public boolean bluetoothState = false;  
	public boolean wifiState = false;  
	public boolean autosyncState = false;
	/**
	 * Each *Enabled flag selects whether saver mode touches that feature at all; none is given a
	 * value in this class, so they start false.
	 */
	public boolean autosyncEnabled;
	public boolean wifiEnabled;
	public boolean bluetoothEnabled;
	
	public static final String KEY_START_TIME = "StartTime";
	public static final String KEY_STOP_TIME = "StopTime";
	
	public static final String KEY_NIGHT_AIRPLANE_MODE = "NightAirplaneMode";
	public static final String KEY_AUTOSYNC = "AutoSync";
	public static final String KEY_WIFI = "Wifi";
	public static final String KEY_BLUETOOTH = "Bluetooth";
	public static final String KEY_NIGHT_SAVER_MODE = "NightSaverMode";
	
	public static final String KEY_BATTERY_MONITOR = "BatteryMonitor";
	public static final String KEY_BATTERY_THRESHOLD = "BatteryThreshold";

	
	/**
	 * Packages that cleanMem must never restart.
	 */
	public static Set<String> unkill_list = new HashSet<String>();
	/**
	 * Packages that killAutoStartApp force-stops unless they are in front.
	 */
	public static Set<String> noautostart_list = new HashSet<String>();
	public static Set<String> app_lock_list = new HashSet<String>();
	
	/**
	 * Shows the top-right button and makes it toggle the given popup below itself. The vertical
	 * offset scales with the stored densityDpi: 240 gives 20 px, 480 gives 40 px. With a null
	 * popup the button shows but a tap does nothing.
	 */
	public static void setActionBarMore(final Activity act, final PopupWindow popup){
		
		final SharedPreferences settings = act.getSharedPreferences("TaskManager",
                MODE_PRIVATE);
		ImageButton ib = (ImageButton) act.findViewById(R.id.right_top_imagebutton);
		ib.setVisibility(View.VISIBLE);
		
        ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popup != null){
					if (!popup.isShowing()) {
						popup.showAsDropDown(
								act.findViewById(R.id.right_top_imagebutton),
								0, settings.getInt("densityDpi", 240) * 20 / 240);
					} else {
						popup.dismiss();
					}
				}
			}
		});
    }
	
	public static PopupWindow initPopupWindow(Context ctx,View sub_view,int drawable){
		// Popup is sized to its content; being focusable and outside-touchable with a background
		// set, a touch outside it closes it.
		PopupWindow popup = new PopupWindow(sub_view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(ctx.getResources().getDrawable(drawable));
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.update();
        return popup;
	}
	
	
	
	/**
	 * Plays the slide-in transition, colours the title bar, and wires the back button to finish
	 * with the reverse slide. Color 1, 2 or 3 picks blue, purple or yellow; 0 or any other value
	 * leaves the layout's own background.
	 */
	public static void setActionBar(final Activity act, String title,int color){
		act.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);

		LinearLayout title_layout = (LinearLayout) act
				.findViewById(R.id.title_layout);
		
		switch (color) {
		case 0:
			break;
		case 1:
			title_layout.setBackgroundResource(R.color.title_color_blue);
			break;
		case 2:
			title_layout.setBackgroundResource(R.color.title_color_purple);
			break;
		case 3:
			title_layout.setBackgroundResource(R.color.title_color_yellow);
			break;
		}
		
		ImageButton ib = (ImageButton) act
				.findViewById(R.id.left_top_return);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
				act.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		
		TextView tvTitle = (TextView) act.findViewById(R.id.title_text);
		tvTitle.setText(title);

	}
	
	/**
	 * Tells whether the file's last path element is a link. Only the parent is canonicalized
	 * first, so links higher in the path do not count; the element itself then canonicalizes
	 * elsewhere only when it is a link, e.g. /a/link pointing to /b/t gives /b/t against /a/link,
	 * hence true.
	 */
	public static boolean isSymlink(File file) throws IOException{ 
	  if (file == null) 
	   throw new NullPointerException("File must not be null"); 
	  File canon; 
	  if (file.getParent() == null) { 
	   canon = file; 
	  } else { 
	   File canonDir = file.getParentFile().getCanonicalFile(); 
	   canon = new File(canonDir, file.getName()); 
	  } 
	  return !canon.getCanonicalFile().equals(canon.getAbsoluteFile()); 
	} 
	
	/*
	 * 字符串填充函数
	 */
	public static String padRight(String s, int len, char c) {
		// Pads with c up to len or cuts down to len: ("ab", 4, '*') gives "ab**" and ("abcdef", 3,
		// '*') gives "abc". A null s or a negative len throws.
		String str = "";
		int strlen = s.length();
		if (strlen < len) {
			for (int i = 0; i < len - strlen; i++) {
				str += c;
			}
		} else {
			s = s.substring(0, len);
		}
		return s + str;
	}
	
	/*
	 * 广告条
	 */
	public static void showBannerAD(final Activity act) {

		// Any view already in the holder is removed, so repeated calls leave just one banner.
		LinearLayout bannerContainer = (LinearLayout) act
				.findViewById(R.id.holder);
		AdView bannerAD = new AdView(act, AdSize.BANNER, act.getResources().getString(R.string.tencent_id), act.getResources().getString(R.string.tencent_pos_id));
		AdRequest adr = new AdRequest();
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		
		// Every callback only logs; no event changes the layout.
		bannerAD.setAdListener(new AdListener() {

			@Override
			public void onNoAd() {
				Log.i(TAG, "Banner AD LoadFail");
			}

			@Override
			public void onBannerClosed() {
				Log.i(TAG, "Banner AD Closed");
			}

			@Override
			public void onAdReceiv() {
				Log.i(TAG, "Banner AD Ready to show");
			}

			@Override
			public void onAdExposure() {
				Log.i(TAG, "Banner AD Exposured");
			}

			@Override
			public void onAdClicked() {
				Log.i(TAG, "Banner AD Clicked");
			}
		});
		
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		bannerAD.fetchAd(adr);
	}
	
	/*
	 * 按网页响应头中的时间同步系统时钟
	 */
	public static void ntpSyncTime() {
		// Runs off the calling thread because it waits on the network and a root shell; nothing is
		// reported back to the caller.
		new Thread(new Runnable() {
			long webResonseTime, time, webDate;
			double localClockOffset;
			@Override
			public void run() {
				try {
					URL url = new URL("http://www.baidu.com");
					long sendtime = System.currentTimeMillis();
					URLConnection uc = url.openConnection();
					uc.connect();
					// Round trip of the connect, used to estimate the one-way delay as half of it.
					webResonseTime = System.currentTimeMillis() - sendtime;
					webDate = uc.getDate();
					// Offset in seconds between the server clock and the local clock. Server date
					// 10:00:00, round trip 400 ms and local time 10:00:05 give (10:00:00.2 −
					// 10:00:05) = −4.8 s.
					localClockOffset = ((webDate + (webResonseTime / 2)) - (System.currentTimeMillis())) / 1000.0;
					Date date = new Date(webDate);
					Log.i(TAG, date.getHours() + "时" + date.getMinutes() + "分"
							+ date.getSeconds() + "秒");
					Log.i(TAG, "webResonseTime:" + webResonseTime);
					// Adds the offset back to the current time, rounded to whole milliseconds; the
					// date command below takes whole seconds, so the remainder is dropped.
					time = System.currentTimeMillis()+ (long) (1000 * localClockOffset + 0.5);
					Runtime runtime = Runtime.getRuntime();
					try {
						Process proc = runtime.exec("su"); // 切换到root帐号
						OutputStreamWriter o = new OutputStreamWriter(proc
								.getOutputStream()); // 得到Process的输出流
						// The su shell reads commands from its standard input; exit ends it so
						// that waitFor can return.
						o.write("date " + time / 1000);
						o.write("\nexit\n");
						o.close();
						int ret = proc.waitFor();
						proc.destroy();
						if (0 == ret) {
							Log.i(TAG, "同步时钟成功！");
						} else {
							Log.e(TAG, "同步时钟失败！");
						}
					} catch (Exception e) {
						Log.e(TAG, "同步时钟失败！", e);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Same text as getFileLengthByLength for the file's byte length.
	 */
	public static String getFileLengthByFile(File f) {
		long length = f.length();
		return getFileLengthByLength(length);

	}
	
	/**
	 * Bytes below 1024 are shown as is and kilobytes are truncated (1536 gives "1KB"); MB and GB
	 * keep up to two decimals, so 1,572,864 gives 1536 / 1024.0 = "1.5MB". For GB the megabyte
	 * count is truncated before the last division.
	 */
	public static String getFileLengthByLength(long length) {
		DecimalFormat df = new DecimalFormat("###.##");

		if (length < 1024) {
			return length + "B";
		} else if (length >= 1024 && length < 1024 * 1024) {
			return length / 1024 + "KB";
		} else if (length >= 1024 * 1024 && length < 1024 * 1024 * 1024) {
			return df.format(length / 1024 / 1024.0) + "MB";
		} else if (length >= 1024 * 1024 * 1024) {
			return df.format(length / 1024 / 1024 / 1024.0) + "GB";
		} else {
			return "0";
		}
	}
	
	/**
	 * Schedules TrafficAlarmReceiver for 23:54 today, or tomorrow when that time has passed. Only
	 * hour and minute are set, so seconds and milliseconds carry over from the moment of the call.
	 */
	public static void setTrafficRecord(Context context) {
		Intent itTrafficRecord = new Intent(context, TrafficAlarmReceiver.class);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent, so a new call replaces
		// the earlier alarm instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				itTrafficRecord, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 54);
		if(calendar.getTimeInMillis() > System
				.currentTimeMillis()){
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		}else{
			am.set(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pi);
		}
	}
	
	//设置下次提醒
	public static void setNextAlarm(Context context, SharedPreferences settings) {
		// Nothing is scheduled unless the reminder switch is on; the start month defaults to now,
		// so only its day of month matters to getFirstMillis.
		if (settings.getBoolean("FCcbReminderService", false)) {
			AlarmManager am = (AlarmManager) context
					.getSystemService(ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmStart.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP,
					getFirstMillis(settings.getInt("FCDayValue", 0),
							settings.getLong("FCstartMonthMillis",
									System.currentTimeMillis())),
					pendingIntent);
		}
	}
	
	/**
	 * Starts each feature service whose preference flag is true; a missing flag counts as false,
	 * so with empty preferences nothing starts.
	 */
	public static void checkStartService(Context context,SharedPreferences prefs){
		if (prefs.getBoolean("bAutoClean", false)){
			context.startService(new Intent(context, AutoCleanService.class));
		}
		if(prefs.getBoolean("bTrafficWindow", false)){
			FloatingWindowService.startFloatingWindowService(context);
		}
		if(prefs.getBoolean("bShortcutWindow", false)){
			ShortcutWindowService.startShortcutWindowService(context);
		}
		if(prefs.getBoolean("bSignalGuard", false)){
			SignalGuardService.startSignalGuardService(context);
		}
		if(prefs.getBoolean("bAppLock", false)){
			AppLockService.startAppLockService(context);
		}
		if(prefs.getBoolean("AnniversaryService", false)){
			context.startService(new Intent(context, AnniversaryService.class));
		}
		if(prefs.getBoolean("BatteryWidgetService",false)){
			context.startService(new Intent(context,BatteryWidgetService.class));
		}
		if(prefs.getBoolean("bCpuWindow", false)){
			CpuWindowService.startFloatingWindowService(context);
		}
		if(prefs.getBoolean("bCallInfoWindow", false)){
			CallInfoService.startFloatingWindowService(context);
		}
	}
	
	/**
	 * Schedules BatteryAlarm at the next half-hour mark: 14:10 gives 14:30:00, 14:45 gives
	 * 15:00:00. From 23:30 on, minute and hour are set to 00:00 today and a day is added, so 23:40
	 * gives 00:00 tomorrow.
	 */
	public static void setBatteryUsageAlarm(Context context){
		Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int mininue =cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if(mininue > 29){
        	cal.set(Calendar.MINUTE,0);
        	if(++hour == 24){
        		hour = 0;
        		cal.set(Calendar.HOUR_OF_DAY, hour);
        		cal.setTimeInMillis(cal.getTimeInMillis() + 24*60*60*1000);
        	}
        	cal.set(Calendar.HOUR_OF_DAY, hour);
        }else{
        	cal.set(Calendar.MINUTE,30);
        }
        
        cal.set(Calendar.SECOND, 0);
        // Drops the milliseconds kept from the current time so the alarm lands exactly on the
        // second.
        cal.setTimeInMillis(cal.getTimeInMillis()/1000*1000);
        
        AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, BatteryAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, cal
                .getTimeInMillis(), pendingIntent);
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String dateStr = df.format(cal.getTime());
        // Logs the alarm time in local time.
        Log.i("", "Next battery alarm: "+dateStr);
	}
	
	//根据提前天数和起始日期，算出下一次提醒的时间
	public static long getFirstMillis(int dayValue, long startMillis) {

		// Starts from now and keeps this month and year, taking only the day of month from
		// startMillis; the time becomes 10:00:00.
		Calendar cal = Calendar.getInstance();
		Date date;
		date = new Date();
		date.setTime(startMillis);
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.DATE, date.getDate());
		
		// Moves dayValue days earlier, then a month later if that is past: on June 20 with start
		// day 15 and dayValue 3, June 15 becomes June 12, which is past, so July 12 10:00 is
		// returned.
		cal.setTimeInMillis(cal.getTimeInMillis() - dayValue * 24L * 3600L * 1000L);
		if (cal.getTimeInMillis() < System.currentTimeMillis())// 如果已过当前时间，推到下个月
		{
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		}
		
		DateFormat df = DateFormat.getDateInstance();
		date.setTime(cal.getTimeInMillis());
		Log.i(TAG, "下次提醒时间："+df.format(date));
		return cal.getTimeInMillis();
	}
	
	/**
	 * Splits a stored title "name|alarm|keyDay|remindBefore": "Party|1|0|3" gives title Party,
	 * alarm on, keyDay 0, remind 3 days. Any other number of parts keeps only the name and clears
	 * the rest; a title without "|" just clears them. A non-number in a field of a four-part title
	 * throws NumberFormatException.
	 */
	public static void analyseTitle(AnniversaryRecord ar){
		String title  = ar.getTitle();
		if(title.contains("|")){
			String[] title_list = title.split("\\|");
			if(title_list.length == 4){
				ar.setTitle(title_list[0]);
				ar.setbAlarm(Integer.parseInt(title_list[1]) == 1);
				ar.setKeyDay(Integer.parseInt(title_list[2]));
				ar.setRemindBefore(Integer.parseInt(title_list[3]));
			}else{
				ar.setTitle(title_list[0]);
				ar.setbAlarm(false);
				ar.setKeyDay(0);
				ar.setRemindBefore(0);
			}
		}else{
			ar.setbAlarm(false);
			ar.setKeyDay(0);
			ar.setRemindBefore(0);
		}
	}
	
	/** Shows a reminder (repayment, anniversary) under its own id; a tap opens the main screen. */
	public static void showReminder(Context context, int id, String title, String text) {
		Notification n = new Notification(R.drawable.icon, title, System.currentTimeMillis());
		// Auto-cancel clears the notification on tap, DEFAULT_ALL adds the default sound,
		// vibration and lights, and a repeated id replaces the earlier notice.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.setLatestEventInfo(context, title, text, PendingIntent.getActivity(context, 0,
				new Intent(context, Onekeyclean.class), 0));
		((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).notify(id, n);
	}

	/**
	 * Finds the soonest future anniversary reminder among all records and schedules one alarm for
	 * it, saving its details for whoever handles the alarm.
	 */
	public static void setAnniNextAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(context, com.zendeza.android.anniversarytimer.AlarmStart.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelled first so that when no record yields a future time, no stale alarm remains.
		am.cancel(pendingIntent);
		
		
		Cursor cursor = context.getContentResolver().query(
				AnniversaryPad.AnniversaryNotes.CONTENT_URI,
				AnniversaryListAdapter.PROJECTION, null, null,
				"anniversary DESC");
		AnniversaryRecord ar;
		long note_time, current_millis, between_millis = 0;
		current_millis = System.currentTimeMillis();
		long calc_millis;
		SharedPreferences pref;
		int before;
		// The cursor is closed even when a stored title cannot be read.
		try {
			// Records with the alarm off are skipped after their title is parsed.
			while (cursor.moveToNext()) {
				ar = new AnniversaryRecord();
				ar.setId(cursor.getLong(cursor
						.getColumnIndex("_id")));
				ar.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				ar.setAnni_time(cursor.getLong(cursor
						.getColumnIndex("anniversary")));
				analyseTitle(ar);
				if (ar.isbAlarm() == false)
					continue;

				note_time = ar.getAnni_time();
				// An upcoming date fires keyDay + remindBefore days before it; a past date fires
				// keyDay − remindBefore days after it. A date 100 days ago with keyDay 200 and
				// remindBefore 1 fires 199 days after it, 99 days from now.
				if (note_time > current_millis) {
					before = 1;
					calc_millis = note_time - (ar.getKeyDay()+ ar.getRemindBefore()) * 24L * 60 * 60 * 1000;
				} else {
					before = -1;
					calc_millis = note_time + (ar.getKeyDay()- ar.getRemindBefore()) * 24L * 60 * 60 * 1000;
				}
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(calc_millis);
				// Every reminder fires at 10:10:00 on its computed day, whatever the stored time
				// of day.
				cal.set(Calendar.HOUR_OF_DAY, 10);
				cal.set(Calendar.MINUTE, 10);
				cal.set(Calendar.SECOND, 0);
				calc_millis = cal.getTimeInMillis();
			
				// Times not in the future are dropped, which includes a day already past 10:10.
				if(calc_millis - current_millis <= 0) {
					continue;
				}
				
				// between_millis holds the shortest delay scheduled so far. Reminders further off
				// than that one are skipped; the date order says nothing of the reminder order.
				if(between_millis != 0) {
					if(calc_millis - current_millis > between_millis) {
						continue;
					}
				}
			
				// A reminder with the same delay as the one held also reaches here, so the later
				// record in the cursor wins a tie.
				between_millis = calc_millis - current_millis;
			
				// Details of the chosen reminder go to the TaskManager preferences; before is 1
				// for an upcoming date and -1 for a past one. A later, sooner reminder overwrites
				// them along with the alarm.
				pref = context.getSharedPreferences("TaskManager", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("AnniTitle", ar.getTitle());
				editor.putInt("AnniKeyDay", ar.getKeyDay());
				editor.putInt("AnniRemindBefore", ar.getRemindBefore());
				editor.putInt("AnniBefore", before);
				editor.commit();
			
				am.cancel(pendingIntent);
				am.set(AlarmManager.RTC_WAKEUP, calc_millis, pendingIntent);
			
				DateFormat df = DateFormat.getDateInstance();
				Date date = new Date();
				date.setTime(calc_millis);
				Log.i(TAG, "下次提醒时间："+df.format(date));
			}
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Calls restartPackage for every listed process whose package is not in unkill_list; a null
	 * list does nothing.
	 */
	public static void cleanMem(Context context, ArrayList<DetailProcess> adp) {
		if (adp != null) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (DetailProcess dp : adp) {
				if (!Utils.unkill_list.contains(dp.getPackageName())) {
					activityManager.restartPackage(dp.getPackageName());
				}
			}
		}
	}
	
	/**
	 * Lists running app processes except the system process, the phone process, this app and one
	 * more named package, keeping those DetailProcess accepts after loading package data.
	 */
	public static ArrayList<DetailProcess> getRunningProcess(Context context){
		
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackagesInfo packageInfo = new PackagesInfo(context);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
				.getRunningAppProcesses();
		ArrayList<DetailProcess> ali = new ArrayList<DetailProcess>();
		DetailProcess dp;

		for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {

			if (!(info.processName.equals("system")
					|| info.processName.equals("com.android.phone") 
					|| info.processName.equals(context.getPackageName()) 
					|| info.processName.equals("com.tencent.mm"))) {
				dp = new DetailProcess(context, info);
				dp.fetchApplicationInfo(packageInfo);
				dp.fetchPackageInfo();

				if (dp.isGoodProcess()) {
					ali.add(dp);

				}
			}
		}

		return ali;
	}
	
	/**
	 * Builds one force-stop line per listed package and runs them in one root script; when no line
	 * was built, no shell is started.
	 */
	public static void killAutoStartApp(Context context){
		StringBuilder sb = new StringBuilder();
		Iterator<String> it= noautostart_list.iterator();
		String top_title = getTopActivity(context);
		// With no top task, every listed package is stopped. Only the package in front is spared,
		// matched by its whole name.
		if(top_title == null)top_title = "";
		
		while(it.hasNext()){
			String app_name = it.next().trim();
			if(!top_title.equals(app_name)){
				sb.append("am force-stop "+app_name+" \n");
			}
		}
		
		try {
			if(sb.toString().length() > 0){
				Api.runScriptAsRoot(context, sb.toString(),
						new StringBuilder());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the package of the front task's top activity, or null when the task list is empty.
	 */
	public static String getTopActivity(Context context){
	    String strTopActivityName = null;
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
	    if(tasksInfo.size() > 0){
	    	strTopActivityName = tasksInfo.get(0).topActivity.getPackageName();
	    }
	    return strTopActivityName;
	} 
	
	/**
	 * Cached MemTotal in kB; 0 means not yet read, so a failed read is retried on the next call.
	 */
	public static int TotalMemory = 0;
	
	public static int getTotalMemory() {
		if (TotalMemory == 0) {
			String path = "/proc/meminfo";
			try {
				FileReader fr = new FileReader(path);
				BufferedReader reader = new BufferedReader(fr, 8192);
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("MemTotal")) {
						// The value starts after "MemTotal:" (9 characters) and ends before "kB";
						// a line "MemTotal:  2048000 kB" gives 2048000.
						TotalMemory = Integer.valueOf(line.substring(9,
								line.indexOf("kB")).trim());
					}
				}
				reader.close();
			} catch (IOException e) {
			}
		}
		return TotalMemory;
	}
	
	public static int getAvailMem(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(mi);
		
		// Result is in whole megabytes, rounded up: 2,097,152 bytes give 2, 2,097,153 give 3.
		return (int) Math.ceil(mi.availMem / 1024.0 / 1024);
	}
	
	/**
	 * Reads the airplane setting directly below API 17, and from API 17 on through a root shell.
	 * Starts true, so a failed or non-zero command reports airplane mode as on; otherwise output
	 * starting with "0" means off.
	 */
	public static boolean IsAirModeOn(Context context) {
		boolean airModeOn = true;
		if (Integer.valueOf(Build.VERSION.SDK) < 17) {
			int state = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0);
			airModeOn = (state == 1);
		}else{
			StringBuilder res = new StringBuilder();
			try {
				int ret = Api.runScriptAsRoot(context,
						"settings get global airplane_mode_on ",
						res);
				if(ret == 0){
					airModeOn = !res.toString().trim().startsWith("0");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return airModeOn;
	}
	
	/**
	 * Below API 17 writes the setting and sends the change broadcast itself; from API 17 on does
	 * both through a root script, since the setting moved to the global table.
	 */
	public static void setAirplaneMode(Context context, boolean enabling) {
		int apiLevel = Integer.valueOf(Build.VERSION.SDK);
		if (apiLevel < 17) {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, enabling ? 1 : 0);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", enabling);
			context.sendBroadcast(intent);
		} else {
			Log.i(TAG, "apiLevel:" + apiLevel);
			StringBuilder res = new StringBuilder();
			try {
				if (enabling) {
					Api.runScriptAsRoot(context,
							"settings put global airplane_mode_on 1 \n "
									+ "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true \n",
							res);
				} else {
					Api.runScriptAsRoot(context,
							"settings put global airplane_mode_on 0 \n "
									+ "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false \n",
							res);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	public static String incomingCallNumber = "";
	
	/**
	 * Turns off auto-sync, Wi-Fi and Bluetooth where the matching *Enabled flag is set,
	 * remembering for each whether it was on. A missing Bluetooth adapter leaves bluetoothState
	 * unchanged.
	 */
	public void startSaverMode(Context context){
		if(autosyncEnabled){
			Log.i(TAG, "autosyncEnabled");
			autosyncState = ContentResolver.getMasterSyncAutomatically();
			if(autosyncState){
				ContentResolver.setMasterSyncAutomatically(false);
			}
		}
		if(wifiEnabled){
			Log.i(TAG, "wifiEnabled");
			WifiManager wifiManager = (WifiManager)context
					.getSystemService(Context.WIFI_SERVICE);
			wifiState = wifiManager.isWifiEnabled();
			if(wifiState){
				wifiManager.setWifiEnabled(false);
			}
		}
		
		if(bluetoothEnabled){
			Log.i(TAG, "bluetoothEnabled");
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if(adapter != null){
				bluetoothState = adapter.isEnabled();
				if(bluetoothState){
					adapter.disable();
				}
			}
		}
		
	}
	
	/**
	 * Turns back on only what startSaverMode found on, then clears each state so a second call
	 * re-enables nothing.
	 */
	public void stopSaverMode(Context context){
		if(autosyncEnabled){
			if(autosyncState){
				ContentResolver.setMasterSyncAutomatically(true);
			}
			autosyncState = false;
		}
		
		if(wifiEnabled){
			WifiManager wifiManager = (WifiManager)context
					.getSystemService(Context.WIFI_SERVICE);
			if(wifiState){
				wifiManager.setWifiEnabled(true);
			}
			wifiState = false;
		}
		
		if(bluetoothEnabled){
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothState){
				adapter.enable();
			}
			bluetoothState = false;
		}
	}
}
