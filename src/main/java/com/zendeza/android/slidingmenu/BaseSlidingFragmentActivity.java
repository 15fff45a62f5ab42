package com.zendeza.android.slidingmenu;
// SKELETON: to be replaced by the real class.
public class BaseSlidingFragmentActivity extends android.support.v4.app.FragmentActivity {
	public void setBehindContentView(int layoutResID) { throw new UnsupportedOperationException(); }
	public SlidingMenu getSlidingMenu() { throw new UnsupportedOperationException(); }
}
