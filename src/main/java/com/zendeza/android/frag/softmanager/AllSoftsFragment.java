/*
 * Shows every installed package in a pull-to-refresh list. It builds an AllSoftListAdapter on a
 * worker thread and attaches it on the UI thread through a Handler. The base class inflates the
 * view and wires the list listener, and this subclass binds the uninstall button and holder.
 * Load-more switches mode to 5, and every later rebuild, including refreshes, keeps that mode.
 */
package com.zendeza.android.frag.softmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.rapidhelper.R;

import java.io.IOException;

public class AllSoftsFragment extends SoftsFragment {

	/**
	 * Created with the fragment, so messages run on that thread's looper. The message only signals
	 * that the worker has replaced adapter, and the list gets whatever adapter holds when it is
	 * handled.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			lv.setAdapter(adapter);
		}
	};
	/**
	 * Passed to each new adapter; it is 0 until onLoadMore sets it to 5, and nothing resets it.
	 */
	private int mode = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		try {
			// Runs an empty script through Api.runScriptAsRoot. Load-more is turned on only when
			// that call returns 0; an IOException leaves it off, as the base class set it.
			if (Api.runScriptAsRoot(getActivity(), "", new StringBuilder()) == 0) {
				lv.setPullLoadEnable(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		btnBelow = (Button) view.findViewById(R.id.btnUninstallAll);
		btnBelow.setOnClickListener(this);
		holder = (LinearLayout) view.findViewById(R.id.holder);

		return view;
	}

	@Override
	public void createAdapter() {
		adapter = new AllSoftListAdapter(getActivity(), mode);

	}

	@Override
	public void onRefresh(int id) {
		super.onRefresh(id);

		update();
	}

	@Override
	public void onLoadMore(int id) {
		super.onLoadMore(id);
		mode = 5;
		update();

	}

	public void update() {
		// The adapter is built off the main thread, then the empty message hands it to the
		// handler, which sets it on the list.
		new Thread() {
			@Override
			public void run() {
				adapter = new AllSoftListAdapter(getActivity(), mode);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}	
}
