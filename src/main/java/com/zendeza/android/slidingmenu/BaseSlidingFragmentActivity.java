package com.zendeza.android.slidingmenu;

import android.support.v4.app.FragmentActivity;

/**
 * A FragmentActivity whose content lies above sliding menus. The menus may be set before the
 * window is set up: they are only inflated then, and setContentView puts the menus and the
 * content into the window in one go.
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	/** The left menu, lying behind the content. */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(layoutResID);
		super.setContentView(mSlidingMenu);
	}
}
