/*
 * Shows a list of per-app traffic entries filled by a subclass, and opens a graph screen for a
 * tapped entry. onCreateView wires up the list and the loading image, then calls refresh. refresh
 * hides the list, spins the image and runs createAdapter on a new thread. That thread then
 * messages handler, whose handleMessage shows the list and attaches whatever adapter the subclass
 * stored.
 */
package com.zendeza.android.trafficrank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.trafficwindow.TrafficGraphActivity;

public abstract class TrafficRankFragment extends Fragment 
{
	protected TrafficRankAdapter adapter;
	protected ListView lv;
	
	private ImageView imgLoading;
	private Animation rotateAnimation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.traffic_app_rank, null);
		
		lv = (ListView)view.findViewById(R.id.listbody);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Ignores clicks that arrive before the worker has built an adapter, and positions
				// past its last row.
				if(adapter == null || position >= adapter.getCount())
					return;
				
    			TrafficRankAdapter.AppTrafficInfo ati = (TrafficRankAdapter.AppTrafficInfo) adapter.getItem(position);
    			if(ati != null)
    			{
					// Passes the entry's label, uid and package name as extras for the graph
					// screen.
					Intent intent = new Intent(getActivity(), TrafficGraphActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("label", ati.label);
					bundle.putInt("uid", ati.uid);
					bundle.putString("packname", ati.packageName);
					intent.putExtras(bundle);
					
					startActivity(intent);
    			}
			}
			
		});
		
		imgLoading = (ImageView)view.findViewById(R.id.imgLoading);
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		
		refresh();
		
		return view;
	}
	
	@Override  
	public void onResume() 
	{  
		super.onResume();
	}
	
	/**
	 * Uses lv and imgLoading from onCreateView, so it must not run before the view exists. Each
	 * call starts a new worker thread.
	 */
	public void refresh()
	{
		lv.setVisibility(View.GONE);
		imgLoading.startAnimation(rotateAnimation);
		imgLoading.setVisibility(View.VISIBLE);
		
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				createAdapter();
				handler.sendEmptyMessage(0);
			}
		});
		t.start();
	}
	
	/**
	 * Runs on the worker thread, not the main thread. The implementation must assign adapter,
	 * because handleMessage attaches that field to the list.
	 */
	protected abstract void createAdapter();
	
	/**
	 * Built with no looper argument, so it is bound to the thread that creates the fragment,
	 * normally the main thread. That lets handleMessage update views there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			imgLoading.clearAnimation();
			lv.setVisibility(View.VISIBLE);
			imgLoading.setVisibility(View.GONE);
			
			lv.setAdapter(adapter);
		}
	};
}
