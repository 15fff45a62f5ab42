/*
 * Shows one app's network traffic for the last seven days as a graph and a list. For apps not
 * excluded by uid or package name, it also offers a popup to block or allow the app's 2G/3G and
 * WiFi access. onCreate reads the uid, package name and label from the launching intent and prunes
 * records older than ten days. It then reads the app's daily sent and received totals and picks
 * one display unit from the largest recorded difference through setRatio. The seven days go into
 * one ordered map, which feeds both the graph (through mapAdapter and converMaxData) and
 * TrafficShowAdapter. Both popup rows lead to onClick, which flips the matching flag, saves it
 * through Api and reapplies the saved rules on a worker thread.
 */
package com.zendeza.android.trafficwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.trafficrecord.TrafficDiff;
import com.zendeza.android.trafficrecord.TrafficRecordDAO;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrafficGraphActivity extends Activity implements View.OnClickListener
{
	private final static String TAG = TrafficGraphActivity.class.getSimpleName();
	/**
	 * Identify the app being shown; set from intent extras in onCreate and reused by the popup
	 * toasts and the Api calls.
	 */
	private String packageName;
	private int uid;
	private String label;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs 1 (Sunday) to 7 (Saturday), so slot 0 is
	 * padding.
	 */
	private static String[] dayOfWeek = new String[] { "", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	/**
	 * Bytes per display unit chosen by setRatio; each plotted and listed value is divided by it,
	 * and strUnit holds the matching suffix.
	 */
	private long ratio = 1;
	private MyGraphicView graphView;
	/**
	 * Largest plotted value, raised by mapAdapter and then rounded up by converMaxData; zero until
	 * onCreate builds the graph.
	 */
	private long maxData = 0;
	private TrafficShowAdapter adapter;
	private TextView tvMenu1, tvMenu2;
	private PopupWindow popup;
	/**
	 * Set from Api in onCreate and flipped in onClick; the toasts treat true as access disabled,
	 * and the popup then offers to enable it.
	 */
	private boolean b3gEnabled = false, bWifiEnabled = false;
	private String strUnit;

	private enum TYPE
	{
		TOTAL, SEND, RECV
	}

	/*
	 * 将最大流量的数据单位转化成相应的字节数
	 */
	public void setRatio(long maxDiff)
	{
		// 判断maxDiff的字节数
		if (maxDiff > 10 * 1024 * 1024 * 1024L)
		{
			// 如果大于10G
			ratio = 1024 * 1024 * 1024L;
			strUnit = "G";
		}
		else if (maxDiff > 10 * 1024 * 1024)
		{
			// A unit is used only when the maximum exceeds ten of it, e.g. 50,000,000 bytes passes
			// the 10,485,760 check, so ratio is 1,048,576 and the peak reads about 47.7 M.
			ratio = 1024 * 1024L;
			strUnit = "M";
		}
		else if (maxDiff > 10 * 1024)
		{
			ratio = 1024L;
			strUnit = "K";
		}
		else
		{
			// Ten KiB or less, including zero, stays in bytes.
			ratio = 1L;
			strUnit = "B";
		}
	}

	/**
	 * Builds the two-row popup and reveals the top-right button that toggles it; it must run after
	 * setContentView because it looks that button up in the content view, and both rows use this
	 * activity as their click listener.
	 */
	@SuppressLint("InflateParams")
    public void initPopupView()
	{
		SharedPreferences settings = getSharedPreferences("TaskManager", MODE_PRIVATE);// 取出存储对象
		View sub_view = LayoutInflater.from(this).inflate(R.layout.menu_view, null);
		tvMenu1 = (TextView) sub_view.findViewById(R.id.tvMenu1);
		tvMenu2 = (TextView) sub_view.findViewById(R.id.tvMenu2);
		popup = Utils.initPopupWindow(this, sub_view, R.drawable.home_tips_bg_green);
		ImageButton ib = (ImageButton) findViewById(R.id.right_top_imagebutton);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (popup != null)
				{
					// Labels are refreshed on every opening so they match the flags after earlier
					// taps.
					if (!popup.isShowing())
					{
						if (b3gEnabled)
							tvMenu1.setText("启用2G/3G联网");
						else
							tvMenu1.setText("禁止2G/3G联网");
						if (bWifiEnabled)
							tvMenu2.setText("启用WIFI联网");
						else
							tvMenu2.setText("禁止WIFI联网");
						// densityDpi comes from the same preferences with 240 as default; the
						// offset is 20 px at 240 dpi and scales linearly, e.g. 40 px at 480 dpi.
						int densityDpi = settings.getInt("densityDpi", 240);
						int offset = 20 * densityDpi / 240;
						popup.showAsDropDown(findViewById(R.id.right_top_imagebutton), 0, offset);
					}
					else popup.dismiss();
				}
			}
		});
		LinearLayout llMenu1 = (LinearLayout) sub_view.findViewById(R.id.llMenu1);
		LinearLayout llMenu2 = (LinearLayout) sub_view.findViewById(R.id.llMenu2);
		llMenu2.setVisibility(View.VISIBLE);
		llMenu1.setOnClickListener(this);
		llMenu2.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.traffic_graph_act);
		SharedPreferences mPrefs = getSharedPreferences("TaskManager", MODE_PRIVATE);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras there is no uid to show, so the activity closes before touching any view.
		if (bundle == null)
		{
			finish();
			return;
		}
		uid = bundle.getInt("uid");
		packageName = bundle.getString("packname");
		label = bundle.getString("label");
		Utils.setActionBar(this, label, 0);
		// Uid 1000 is Android's system uid. The firewall menu is offered only for other uids
		// outside "com.zendeza.android" packages, and only when bAppFirewall is on. Otherwise popup
		// stays null.
		if (uid != 1000 && !packageName.contains("com.zendeza.android"))
		{
			//只针对非系统应用采用启用防火墙功能
			if (mPrefs.getBoolean("bAppFirewall", false)) initPopupView();
		}
		TextView tvDailyUp = (TextView) findViewById(R.id.dailyup);
		TextView tvDailyDown = (TextView) findViewById(R.id.dailydown);
		// For the system uid the two column headings become WiFi and 2G/3G, matching the graph's
		// second series label below.
		if (uid == 1000)
		{
			tvDailyUp.setText("wifi流量");
			tvDailyDown.setText("2g/3g流量");
		}
		// Only a warning: the screen still shows whatever records exist.
		if (!mPrefs.getBoolean("bTrafficRecord", false))
		{
			Toast.makeText(this, "请先在系统设置中开启流量记录图表功能，谢谢！", Toast.LENGTH_LONG).show();
		}
		Log.i(TAG, "uid:" + bundle.getInt("uid"));

		//删除10天前的流量记录
		long delete_timeStamp = System.currentTimeMillis() - 10 * 24 * 3600 * 1000;
		// Records older than 10 days (864,000,000 ms) are deleted before this app's records are
		// read.
		TrafficRecordDAO trDAO = new TrafficRecordDAO(this);
		trDAO.deleteDateRecord(delete_timeStamp);
		HashMap<Integer, TrafficDiff> uidmap = trDAO.readUID(uid, packageName);
		setRatio(trDAO.getMaxDiff());

		Calendar cal = Calendar.getInstance();
		/*
		 * 筛选出最近7天的流量记录
		 */
		LinkedHashMap<String, TrafficData> map = new LinkedHashMap<String, TrafficData>();
		// Runs from six days ago to today, so the LinkedHashMap holds days oldest first, which the
		// graph plots in that order and the list adapter reverses.
		for (int i = 6; i >= 0; i--)
		{
			cal.setTimeInMillis(System.currentTimeMillis() - i * 24 * 3600 * 1000);
			int month = cal.get(Calendar.MONTH);
			int date = cal.get(Calendar.DAY_OF_MONTH);
			int week = cal.get(Calendar.DAY_OF_WEEK);
			// The key is month*32 + day of month, with a zero-based month, so 5 March gives 2*32+5
			// = 69. It has to match the keys readUID builds. Days without a record get 0/0, so
			// there are always seven entries.
			if (uidmap.containsKey(month * 32 + date))
			{
				// 筛选出为数据流量单位
				if (!strUnit.equals("K") && !strUnit.equals("B")) map.put((month + 1) + "/" + date + " (" + dayOfWeek[week] + ")",
				        new TrafficData((double) uidmap.get(month * 32 + date).getDiff_tx() / ratio, (double) uidmap.get(month * 32
				                + date).getDiff_rx() / ratio));
				else map.put((month + 1) + "/" + date + " (" + dayOfWeek[week] + ")", new TrafficData(uidmap.get(month * 32 + date)
				        .getDiff_tx()
				        / ratio, uidmap.get(month * 32 + date).getDiff_rx() / ratio));
			}
			else map.put((month + 1) + "/" + date + " (" + dayOfWeek[week] + ")", new TrafficData(0.0, 0.0));
		}

		// Argument order matters: both mapAdapter calls run first and raise maxData, then
		// converMaxData rounds it, and only then is maxData / 5 read, so the grid step is a fifth
		// of the rounded top; e.g. a peak of 123.4 truncates to 123, rounds to 130 and gives steps
		// of 26.
		graphView = new MyGraphicView(this, mapAdapter(map, TYPE.TOTAL), mapAdapter(map, TYPE.RECV), converMaxData(maxData), maxData / 5, "", "", true, "日总流量:", (uid == 1000 ? "2g/3g流量:" : "日下载量:"));
		graphView.setMarginb(100);
		graphView.setMargint(30);

		LinearLayout llGraph = (LinearLayout) findViewById(R.id.llGraph);
		llGraph.addView(graphView);

		b3gEnabled = Api.isUidInTable(this, uid);
		bWifiEnabled = Api.isUidInWifiTable(this, uid);
		ListView lv = (ListView) findViewById(R.id.listview);
		// The adapter gets the same day map and unit suffix, so list and graph show the same
		// scaled figures.
		adapter = new TrafficShowAdapter(this, map, strUnit);
		lv.setAdapter(adapter);
	}

	@Override
    protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		Utils.showBannerAD(this);
	}

	@Override
    protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Rounds up to the next multiple of 10 below 150 and of 100 from 150 on, also storing the
	 * result in maxData; e.g. 123 gives 130, 150 gives 200 and 0 gives 10, so even an exact
	 * multiple moves up one step.
	 */
	private long converMaxData(long data)
	{
		if (data < 150)
		{
			maxData = ((data / 10) + 1) * 10;
			return maxData;
		}
		else
		{
			maxData = ((data / 100) + 1) * 100;
			return maxData;
		}
	}

	/**
	 * Maps each day to one value (sum, sent or received) in the same key order, and as a side
	 * effect raises maxData to the truncated largest value seen across all calls.
	 */
	private LinkedHashMap<String, Double> mapAdapter(LinkedHashMap<String, TrafficData> orig_map, TYPE type)
	{
		LinkedHashMap<String, Double> map = new LinkedHashMap<String, Double>();
		Iterator<Map.Entry<String, TrafficData>> iterator = orig_map.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, TrafficData> entry = iterator.next();
			TrafficData td = entry.getValue();
			double data = 0;
			switch (type)
			{
				case TOTAL:
					data = td.dataRecv + td.dataSend;
					break;
				case SEND:
					data = td.dataSend;
					break;
				case RECV:
					data = td.dataRecv;
					break;
				default:
					break;
			}
			if (data > maxData) maxData = (long) data;
			map.put(entry.getKey(), data);
		}
		return map;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		// The slide-out animation is set after finish so it applies to this exit.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onClick(View v)
	{
		// popup is not null here: only the two popup rows register this listener, and they exist
		// only after initPopupView has created popup.
		popup.dismiss();
		switch (v.getId())
		{
			case R.id.llMenu1:
				// The flag flips and the rule is saved on the main thread, in tap order, while the
				// reapply runs on a new thread.
				b3gEnabled = !b3gEnabled;
				Toast.makeText(TrafficGraphActivity.this, (b3gEnabled ? "已禁用" : "已启用") + label + "2G/3G上网！", Toast.LENGTH_SHORT).show();
				Api.updateAppUid(TrafficGraphActivity.this, uid, b3gEnabled);
				new Thread()
				{
					public void run()
					{
						Api.applySavedIptablesRules(TrafficGraphActivity.this, false);
					}
				}.start();
				break;
			case R.id.llMenu2:
				bWifiEnabled = !bWifiEnabled;
				Toast.makeText(TrafficGraphActivity.this, (bWifiEnabled ? "已禁用" : "已启用") + label + "WIFI上网！",
				        Toast.LENGTH_SHORT).show();
				Api.updateAppWifiUid(TrafficGraphActivity.this, uid, bWifiEnabled);
				new Thread()
				{
					public void run()
					{
						Api.applySavedIptablesRules(TrafficGraphActivity.this, false);
					}
				}.start();
				break;
		}
	}
}
