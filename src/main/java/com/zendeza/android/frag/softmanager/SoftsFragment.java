/*
 * Shared base for the package list pages. It shows a spinning loader while a subclass builds its
 * adapter on a worker thread, then swaps the loader for the list on the main thread. Subclasses
 * must set holder and btnBelow in their own onCreateView, since refresh and the posted runnable
 * use holder. One click handler serves all three pages: it uninstalls checked apps, removes
 * checked entries from the unkill list, or picks the type for the self list. The list reloads on
 * the first resume and on any resume after an uninstall screen was opened.
 */
package com.zendeza.android.frag.softmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendeza.android.listview.XListView;
import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

abstract public class SoftsFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
	
	protected XListView lv;
	protected Button btnBelow;
	protected SoftListAdapter adapter;
	/**
	 * Starts true so the first onResume loads the list.
	 */
	private boolean bUninstall = true; // 标记是否卸载过软件
	protected LinearLayout holder;
	private ImageView imgLoading;
	private Animation rotateAnimation;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* xml->View */
		View view = inflater.inflate(R.layout.uninstall_soft, null);
		
		lv = (XListView) view.findViewById(R.id.xlistbody);
		// Load-more stays off unless a subclass turns it on after this call.
		lv.setPullLoadEnable(false);
		lv.setRefreshTime();// 设置刷新时间
		// The id 1 passed here comes back as the id argument of onRefresh and onLoadMore.
		lv.setXListViewListener(this, 1);//启用ListView的事件监听
		
		imgLoading = ((ImageView) view.findViewById(R.id.imgLoading));
		rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);

		return view;
	}
	
	@Override
	public void onResume() {
		
		// refresh runs before super.onResume and needs holder, which the subclass sets in
		// onCreateView.
		if (bUninstall) {
			refresh();
			bUninstall = false;
		}
		super.onResume();
	}


	public void refresh() {
		// The list and holder stay hidden until the runnable posted after createAdapter shows them
		// again.
		lv.setVisibility(View.GONE);
		holder.setVisibility(View.GONE);
		imgLoading.startAnimation(rotateAnimation);
		imgLoading.setVisibility(View.VISIBLE);
		// 耗时操作
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs off the main thread, so a subclass that changes views here must post
				// the change, as SelfListFragment does.
				createAdapter();
				
				handler.post(runnable);
			}
		});
		t.start();

	}
	
	abstract public void createAdapter();
		
	/**
	 * The fragments are created while the activity inflates its layout on the main thread, so
	 * posts run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Ends the loading state and attaches whatever adapter createAdapter left in the field.
	 */
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			imgLoading.clearAnimation();
			lv.setVisibility(View.VISIBLE);
			imgLoading.setVisibility(View.GONE);
			holder.setVisibility(View.VISIBLE);
			
			lv.setAdapter(adapter);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 卸载所有
		case R.id.btnUninstallAll:
			HashMap<Integer, SoftListAdapter.MyPackageInfo> map = adapter.getData();
			if (map != null) {

				// Keys are 0 to size minus 1, so indexing by i reaches every entry. Each checked
				// app gets its own uninstall screen or confirm dialog, so three checked entries
				// open three of them.
				for (int i = 0; i < map.size(); i++) {
					if (map.get(i).isChecked) {
						if (!map.get(i).isSystemApp) {// 非系统软件
							// A package: URI with ACTION_DELETE opens the system uninstall screen.
							// Its result is not read here, so the list reloads on the next resume
							// instead.
							Uri uri = Uri.fromParts("package",
									map.get(i).packageName, null);
							Intent it = new Intent(
									Intent.ACTION_DELETE, uri);

							try {
								startActivity(it);
								//标记曾经卸载过，onResume时自动刷新页面
								bUninstall = true;
							} catch (Exception e) {
								Toast.makeText(
										getActivity(),
										e.getMessage(),
										Toast.LENGTH_LONG).show();
							}

						} else {
							// Copied into finals so the dialog callback keeps this entry's values
							// after the loop moves on.
							final String label = map.get(i).label;
							final String systemAppDir = map.get(i).appSourceDir;

							Dialog alertDialog = new AlertDialog.Builder(
									getActivity())
									.setTitle("确定卸载？")
									.setMessage(
											label
													+ "是系统应用，您确定要卸载么？请注意：卸载后将永远无法恢复！！！(谨慎使用)")
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											})
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													try {
														// Remounts /system read-write, deletes the apk, then
														// remounts it read-only. Without a source path
														// nothing runs and no toast is shown. Success needs
														// the shell to end well and the apk to be gone.
														if (systemAppDir != null) {
															int ret = Api.runScriptAsRoot(getActivity(),
																	"mount -o rw,remount /system \n"
																			+ " rm "
																			+ systemAppDir
																			+ " \n"
																			+ " mount -o ro,remount /system \n",
																	new StringBuilder());
															Toast.makeText(getActivity(), "系统应用"+ label
																	+ (ret == 0 && !new File(systemAppDir).exists() ? "卸载成功！" : "卸载失败！"), Toast.LENGTH_SHORT).show();
															// The list reloads whether or not the removal
															// worked.
															refresh();
														}
													} catch (IOException e) {
														e.printStackTrace();
														Toast.makeText(getActivity(), "系统应用"+ label
																+ "卸载失败！", Toast.LENGTH_SHORT).show();
													}
												}

											}).create();
							alertDialog.show();
						}
					}
				}
			}

			break;
			
		// 从不可杀列表中移除选中项
		case R.id.btnKillAll:
			HashMap<Integer, SoftListAdapter.MyPackageInfo> map2 = adapter.getData();
			if (map2 != null) {

				for (int i = 0; i < map2.size(); i++) {

					// Each removed entry starts its own refresh, so two checked entries start two
					// reloads.
					if (map2.get(i).isChecked) {
						
						// Removal is by package name from the list held in Utils.
						Utils.unkill_list.remove(map2.get(i).packageName);

						refresh();
					}
				}
			}

			break;
		
		// 显示列表
		case R.id.btnList:
			Dialog dg =new AlertDialog.Builder(getActivity()).setTitle("请选择程序类型")
			.setItems(R.array.menu_show_list, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = getActivity().getSharedPreferences("TaskManager",Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					// Stored as the index plus one, so the first menu item maps to 1, the
					// AUTO_REBOOT value SelfListFragment reads.
					edit.putInt("SoftType", which + 1);
					edit.commit();
					// refresh rebuilds through createAdapter, which reads the type just written.
					refresh();
				}
			}).create();
			dg.show();
			break;
		default:
			break;
		}
		
		
	}

	/**
	 * Empty here; subclasses override these to rebuild the list on pull actions.
	 */
	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {
		
	}


}
