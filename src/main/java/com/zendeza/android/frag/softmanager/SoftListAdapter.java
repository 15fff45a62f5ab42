/*
 * Backs the package lists with a map from list position to a MyPackageInfo, which holds icon,
 * label, package name, apk path, system flag and a checked state. Subclasses fill the map through
 * one of the two setters, and pm must be set first. getView shows each entry in a recycled row and
 * flips its checked state when the row's button is tapped. The fragments read those states back
 * through getData.
 */
package com.zendeza.android.frag.softmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.android.rapidhelper.R;

import java.util.ArrayList;
import java.util.HashMap;

abstract public class SoftListAdapter extends BaseAdapter {

	protected Context context;
	protected PackageManager pm;
	/**
	 * Keys run from 0 to size minus 1 with no gaps, because both setters count only stored
	 * entries; getItem and the fragments' index loops rely on that.
	 */
	protected HashMap<Integer, MyPackageInfo> map;

	public HashMap<Integer, MyPackageInfo> getData() {
		return map;
	}
	  
	@SuppressLint("UseSparseArrays")
	public void setDataFromPackageInfo(ArrayList<PackageInfo> pinfoList) {

		// Each call replaces the whole map, so earlier checked states are lost.
		map = new HashMap<Integer, MyPackageInfo>();
		
		int i=0;
		for(PackageInfo pinfo:pinfoList){
			map.put(i++, new MyPackageInfo(pinfo,false));
		}
		
	}
	@SuppressLint("UseSparseArrays")
	public void setDataFromPackageName(ArrayList<String> pkgNames) {

		map = new HashMap<Integer, MyPackageInfo>();
		
		int i=0;
		for(String pkgName:pkgNames){
			try {
				// i only advances after a package is found, so an unknown name leaves no gap:
				// names a, missing b, c give keys 0 and 1.
				map.put(i, new MyPackageInfo(pm.getPackageInfo(pkgName, 0),false));
				i++;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}

	/*********** 实现 BaseAdapter抽象方法 ****************************/

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return map.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across map rebuilds.
		return position;
	}

	public class ViewHolder {
		ImageView icon;
		TextView name;
		TextView systemApp;
		Button checkBtn;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取view
		if (convertView == null) {
			// A row is inflated only when there is none to reuse, and its ViewHolder tag saves
			// repeated findViewById calls on later binds.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.soft_item, null);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.list_icon);
			holder.name = (TextView) convertView.findViewById(R.id.list_name);
			holder.systemApp = (TextView) convertView.findViewById(R.id.tvSystemApp);
			holder.checkBtn = (Button) convertView.findViewById(R.id.list_checkbox);
			convertView.setTag(holder);
		}

		// 获取ViewHolder
		final ViewHolder vh = (ViewHolder) convertView.getTag();
		if (map != null) {
			final MyPackageInfo mpi = map.get(position);
			if (mpi != null) {
				// When icon or label is missing, a reused row keeps the previous entry's icon,
				// name and system tag; only the checkbox is updated.
				if (mpi.icon != null && mpi.label != null) {
					vh.icon.setImageDrawable(mpi.icon);
					vh.name.setText(mpi.label);
					if (mpi.isSystemApp) {
						vh.systemApp.setVisibility(View.VISIBLE);
					} else {
						vh.systemApp.setVisibility(View.GONE);
					}
				}

				if (!mpi.isChecked) {
					vh.checkBtn.setBackgroundResource(R.drawable.dx_checkbox_off);
				} else {
					vh.checkBtn.setBackgroundResource(R.drawable.dx_checkbox_on);
				}
				// The listener captures this row's entry, so a tap flips that entry, and
				// notifyDataSetChanged redraws the checkbox from the new state.
				vh.checkBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mpi.isChecked = !mpi.isChecked;
						notifyDataSetChanged();
					}
				});

			}
		}
		return convertView;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		   // A null observer is skipped instead of being passed to the base class.
		   if (observer != null) {
		     super.unregisterDataSetObserver(observer);
		    }
	  }

	public class MyPackageInfo {
		public boolean isChecked = false;

		public Drawable icon;
		public String label;
		public String packageName;
		public String appSourceDir;// 系统apk路径，用于系统删除
		public boolean isSystemApp;//是否为系统应用
		
		/**
		 * Icon and label are loaded through the outer pm here, so pm must be set before any entry
		 * is built.
		 */
		public MyPackageInfo(PackageInfo pinfo,boolean isChecked) {
			this.icon = pinfo.applicationInfo.loadIcon(pm);
			this.label = pinfo.applicationInfo.loadLabel(pm).toString();
			this.packageName = pinfo.packageName;
			this.appSourceDir = pinfo.applicationInfo.publicSourceDir;
			
			this.isChecked = isChecked;
			// Rows with this flag show the system tag, and the base fragment removes them by root
			// instead of opening the normal uninstall screen.
			this.isSystemApp = (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		}
	}

}
