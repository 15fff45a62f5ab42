/*
 * Lists the running processes of other apps and lets a tap add each app to Utils.unkill_list or
 * take it out. The process list is read once in onCreate and is not refreshed while the screen is
 * open. Each row's state text is worked out again in getView from the list, so a tap changes the
 * list and then redraws the rows.
 */
package com.zendeza.android.taskmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;

import java.util.ArrayList;

/**
 * The process details screen: the running processes of other apps, each marked as kept alive
 * (in Utils.unkill_list, skipped by the clean) or not; a tap on a row switches it.
 */
public class TaskManager extends Activity {

	private ArrayList<DetailProcess> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_manager);
		Utils.setActionBar(this, "进程详情", 1);

		// Taken once here: processes that start or end later are not shown until the activity is
		// created again.
		list = Utils.getRunningProcess(this);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are filled in again below, so every field has to be set on each
				// call.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.task_item, parent, false);
				}
				DetailProcess dp = list.get(position);
				((ImageView) convertView.findViewById(R.id.task_icon)).setImageDrawable(dp.getIcon());
				((TextView) convertView.findViewById(R.id.task_label)).setText(dp.getLabel());
				((TextView) convertView.findViewById(R.id.task_state)).setText(
						Utils.unkill_list.contains(dp.getPackageName()) ? "保持运行" : "一键清理时结束");
				return convertView;
			}
		};
		ListView lv = (ListView) findViewById(R.id.task_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String packageName = list.get(position).getPackageName();
				// remove reports whether the name was in the list. If it was, it is now gone; if
				// not, it is added. Each tap therefore flips the row between its two states.
				if (!Utils.unkill_list.remove(packageName)) {
					Utils.unkill_list.add(packageName);
				}
				// Makes the list view call getView again, so the state text shows the new
				// membership.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
