/*
 * Hosts three package lists, all apps, the unkill list and the self list, as pages of a ViewPager
 * kept in step with a TabHost. The fragments' views are taken out of the layout and handed to a
 * PagerAdapter that returns them by position. Swiping selects the matching tab. Choosing a tab
 * moves the pager and shows only that tab's cursor image, and the unkill tab also reloads its
 * list. Tabs are added in the same order as the views, so tab index equals page index.
 */
package com.zendeza.android.frag.softmanager;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SoftManagerActivity extends FragmentActivity {

	private ViewPager pager;
	TabHost tHost;
	View view1;
	View view2;
	View view3;
	ImageView iv1;
	ImageView iv2;
	ImageView iv3;
	private List<View> views;
	private FragmentManager manager;
	int currentView = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_manager_frag);
		Utils.setActionBar(this,getString(R.string.soft_manager_title), 0);		
		/* 配置 */
		pager = (ViewPager) findViewById(R.id.viewpager);
		tHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is looked up by id instead of being
		// hosted by a TabActivity.
		tHost.setup();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Each tab indicator is its own inflated layout; the cursor image inside it marks the
		// selected tab.
		view1 = inflater.inflate(R.layout.tab1, null);
		view2 = inflater.inflate(R.layout.tab2, null);
		view3 = inflater.inflate(R.layout.tab3, null);
		iv1 = (ImageView) view1.findViewById(R.id.cursor);
		iv2 = (ImageView) view2.findViewById(R.id.cursor);
		iv3 = (ImageView) view3.findViewById(R.id.cursor);
		/* 把Fragment填充到View中 */
		views = new ArrayList<View>();
		manager = getSupportFragmentManager();
		// The fragments are declared in the layout, so their views already exist after
		// setContentView. They become the pages in the order all, unkill, self, once taken out of
		// the layout's hidden holder.
		views.add(manager.findFragmentById(R.id.fragment1).getView());
		views.add(manager.findFragmentById(R.id.fragment2).getView());
		views.add(manager.findFragmentById(R.id.fragment3).getView());
		// A view that still has a parent cannot be added to another one, so each is detached
		// before the pager adds it in instantiateItem.
		for (View v : views) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		// 选项卡内容为空视图，实际内容由ViewPager中的Fragment显示
		TabHost.TabContentFactory factory = new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				return new View(SoftManagerActivity.this);
			}
		};
		/* 选项卡 */
		TabHost.TabSpec tabSpec = tHost.newTabSpec("allsoft");// 新建Tab按钮
		tabSpec.setIndicator(view1);// 设置按钮视图
		tabSpec.setContent(factory);
		// The tag strings given to newTabSpec must match those tested in TabChangeListener.
		tHost.addTab(tabSpec);// 将按钮添加到选项卡中

		tabSpec = tHost.newTabSpec("unkill");
		tabSpec.setIndicator(view2);
		tabSpec.setContent(factory);
		tHost.addTab(tabSpec);

		tabSpec = tHost.newTabSpec("self");
		tabSpec.setIndicator(view3);
		tabSpec.setContent(factory);
		tHost.addTab(tabSpec);
		/* 选项卡 结束 */
		pager.setAdapter(new PageAdapter());
		// With the limit equal to the page count, 3, no page is removed while swiping, so each
		// list keeps its state.
		pager.setOffscreenPageLimit(views.size());
		pager.setOnPageChangeListener(new PageChangeListener());
		// onPageSelected sets the tab, and the tab listener sets the pager, so input from either
		// one keeps both in step.
		tHost.setOnTabChangedListener(new TabChangeListener());
		/* 配置结束*/
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is tied to resume and pause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Called right after finish, so it replaces the exit animation with a slide out to the
		// right.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	private class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so an identity check is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Removes the view at this position in the shared list, the same one instantiateItem
			// added.
			pViewPager.removeView(views.get(position));// 删掉key对于的view对象
		}

		@Override
		public Object instantiateItem(View container, int position) {// key <->
																		// view,instantiation
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager restores no adapter state on recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page index equals tab index because the tabs were added in page order.
			tHost.setCurrentTab(position);
		}
	}

	private class TabChangeListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			if ("allsoft".equals(tabId)) {
				pager.setCurrentItem(0);
				iv1.setVisibility(View.VISIBLE);
				iv2.setVisibility(View.GONE);
				iv3.setVisibility(View.GONE);
			} else if ("unkill".equals(tabId)) {
				// Selecting this tab always reloads the unkill list through the base refresh,
				// which rebuilds its adapter on a worker thread; the other tabs only switch pages.
				pager.setCurrentItem(1);

				((UnkillListFragment) manager.findFragmentById(R.id.fragment2))
						.refresh();
				
				iv1.setVisibility(View.GONE);
				iv2.setVisibility(View.VISIBLE);
				iv3.setVisibility(View.GONE);
			} else if ("self".equals(tabId)) {
				pager.setCurrentItem(2);
				iv1.setVisibility(View.GONE);
				iv2.setVisibility(View.GONE);
				iv3.setVisibility(View.VISIBLE);
			}
		}
	}
}
