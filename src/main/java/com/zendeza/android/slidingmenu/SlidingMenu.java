package com.zendeza.android.slidingmenu;
// SKELETON: to be replaced by the real class.
public class SlidingMenu extends android.widget.FrameLayout {
	public SlidingMenu(android.content.Context c) { super(c); }
	public void setMode(int mode) {}
	public void setShadowWidth(int w) {}
	public void setBehindOffset(int o) {}
	public void setFadeDegree(float f) {}
	public void setTouchModeAbove(int m) {}
	public void setShadowDrawable(int r) {}
	public void setSecondaryShadowDrawable(int r) {}
	public void setFadeEnabled(boolean b) {}
	public void setBehindScrollScale(float f) {}
	public void setSecondaryMenu(int layout) {}
	public void showMenu() {}
	public void showMenu(boolean animate) {}
	public void showSecondaryMenu() {}
	public void showSecondaryMenu(boolean animate) {}
	public boolean isMenuShowing() { return false; }
	public boolean isSecondaryMenuShowing() { return false; }
}
