/*
 * Shows a pull-to-refresh list of app traffic and opens the graph screen for a tapped app. Pulling
 * down or up posts runnable after a delay, and runnable replaces the adapter with one built for
 * the current mode. bFromMain and bToMain record whether navigation goes to or from Onekeyclean.
 * onDestroy reads them, together with a stored preference, to decide whether to end the process.
 */
package com.zendeza.android.trafficwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zendeza.android.listview.XListView;
import com.zendeza.android.onekeyclean.Onekeyclean;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class AppTrafficActivity extends Activity implements XListView.IXListViewListener {

	private XListView lv;
	private Button btnBackFirst;
	private TrafficAdapter trafficAdapter;

	private boolean bToMain = false;   	// 若是跳转到主Activity为true
	private boolean bFromMain = false;	// 若是从主Activity进入为true
	private int mode = 0;   // 0 为刷新  1 加载更多  只是一个标志而已
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_traffic);

		Utils.setActionBar(this, getString(R.string.traffic_monitor_title), 0);

		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			bFromMain = bundle.getBoolean("bFromMain", false);
		}

		lv = (XListView)findViewById(R.id.xlistbody);

		btnBackFirst = (Button)findViewById(R.id.btnBackFirst);
		btnBackFirst.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bToMain = true;
				finish();
				startActivity(new Intent(AppTrafficActivity.this, Onekeyclean.class));
			}
		});

		// Starts in mode 0, the same mode a refresh pull produces.
		trafficAdapter = new TrafficAdapter(this, 0);

		lv.setPullLoadEnable(true);  
		lv.setRefreshTime(); 	
		lv.setXListViewListener(this, 1);  
		lv.setAdapter(trafficAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if(trafficAdapter != null)
				{
					// 获得当前的应用程序实例
					TrafficAdapter.TrafficInfo ti = (TrafficAdapter.TrafficInfo) trafficAdapter.getItem(position);
					if(ti != null)
					{
						Intent intent = new Intent(AppTrafficActivity.this, TrafficGraphActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("label", ti.label);
						bundle.putInt("uid", ti.uid);
						bundle.putString("packname", ti.packName);
						intent.putExtras(bundle);

						startActivity(intent);
					}
				}
			}
		});
	}

	@Override  
	protected void onResume() 
	{  
		super.onResume();

		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();	

		// Exit is only considered when this screen was neither entered from nor left for
		// Onekeyclean and the stored isAppOn flag is false, which defaults to true. nextInt(10) <
		// 5 holds for 5 of its 10 values, so in that case the process ends on about half of these
		// destroys.
		if(!bToMain && !bFromMain && 
				!getSharedPreferences("TaskManager", 
						Context.MODE_PRIVATE).getBoolean("isAppOn", true))
			if(new Random().nextInt(10) < 5)
				System.exit(0);
	}

	@Override
	public void onRefresh(int id) 
	{
		// Each callback acts only when mode holds the other value, so a repeated pull of the same
		// kind is ignored until the other kind runs. The runnable reads mode when it fires, after
		// the delay.
		if(mode == 1)
		{
			mode = 0;
			handler.postDelayed(runnable, 1000);  
		}
	}	

	@Override
	public void onLoadMore(int id) 
	{
		if(mode == 0)
		{
			mode = 1;
			handler.postDelayed(runnable, 1500);	
		}
	}

	private Runnable runnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			// Builds a fresh adapter for the mode set before posting and installs it, replacing
			// the old one. It runs on the thread that owns handler, the one that created the
			// activity.
			trafficAdapter = new TrafficAdapter(AppTrafficActivity.this, mode);
			lv.setAdapter(trafficAdapter);  
		}
	};

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		finish();

		// Applied after finish so the closing screen uses the in_from_left and out_to_right
		// animations.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
