package com.zendeza.android.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The content view with a menu behind it on the left and, in mode LEFT_RIGHT, a second menu on
 * the right. Opening a menu slides the content aside until only the behind offset of it stays
 * visible; the buttons and back key of the activity drive it, and a tap on the visible strip of
 * content closes the open menu.
 */
public class SlidingMenu extends ViewGroup {

	private static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;

	/** Touch mode for the content above: with NONE a tap on it never closes a menu. */
	private static final int TOUCHMODE_NONE = 2;

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;

	private int mMode = LEFT;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private float mScrollScale;
	private int mTouchModeAbove;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;

	/** 1 while the left menu is open, -1 while the right one is, 0 when closed. */
	private int mSide;
	/** Where the content's left edge is now; it slides towards mSide * menu width. */
	private int mOffset;
	private Scroller mScroller;

	public SlidingMenu(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	/** How far a menu moves while it opens, as a part of the content's move: 0 keeps it still. */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		requestLayout();
	}

	void setMenu(int layoutResID) {
		mMenu = replace(mMenu, layoutResID, 0);
	}

	public void setSecondaryMenu(int layoutResID) {
		mSecondaryMenu = replace(mSecondaryMenu, layoutResID, mMenu == null ? 0 : 1);
	}

	void setContent(int layoutResID) {
		mContent = replace(mContent, layoutResID, getChildCount());
	}

	/** Inflates the layout into this view at index, so menus lie under the content. */
	private View replace(View old, int layoutResID, int index) {
		if (old != null) {
			removeView(old);
		}
		View view = LayoutInflater.from(getContext()).inflate(layoutResID, this, false);
		addView(view, index);
		return view;
	}

	public void showMenu() {
		showMenu(true);
	}

	/** Opens the menu, or with false closes whichever menu is open. */
	public void showMenu(boolean show) {
		slideTo(show ? 1 : 0);
	}

	public void showSecondaryMenu() {
		showSecondaryMenu(true);
	}

	/** Opens the right menu (mode LEFT_RIGHT only), or with false closes whichever menu is open. */
	public void showSecondaryMenu(boolean show) {
		if (!show) {
			slideTo(0);
		} else if (mMode == LEFT_RIGHT) {
			slideTo(-1);
		}
	}

	public boolean isMenuShowing() {
		return mSide != 0;
	}

	public boolean isSecondaryMenuShowing() {
		return mMode == LEFT_RIGHT && mSide == -1;
	}

	private View rightMenu() {
		return mMode == LEFT_RIGHT ? mSecondaryMenu : null;
	}

	private int menuWidth() {
		return Math.max(getWidth() - mBehindOffset, 0);
	}

	private void slideTo(int side) {
		mSide = side;
		mScroller.forceFinished(true);
		mScroller.startScroll(mOffset, 0, side * menuWidth() - mOffset, 0, 250);
		place();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			place();
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menu = MeasureSpec.makeMeasureSpec(Math.max(width - mBehindOffset, 0), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(child == mContent ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : menu, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// a new size moves a finished slide to its new end
		if (mScroller.isFinished()) {
			mOffset = mSide * menuWidth();
		}
		place();
	}

	/**
	 * Lays the content at mOffset and each menu behind it; a menu shows only while the content
	 * has moved off its side, and trails the content by the behind scroll scale.
	 */
	private void place() {
		int width = getWidth();
		int height = getHeight();
		int menuWidth = menuWidth();
		if (mContent != null) {
			mContent.layout(mOffset, 0, mOffset + width, height);
		}
		View right = rightMenu();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mContent) {
				continue;
			}
			int x;
			if (child == mMenu) {
				x = (int) ((mOffset - menuWidth) * mScrollScale);
				child.setVisibility(mOffset > 0 || mSide == 1 ? VISIBLE : INVISIBLE);
			} else if (child == right) {
				x = width - menuWidth + (int) ((mOffset + menuWidth) * mScrollScale);
				child.setVisibility(mOffset < 0 || mSide == -1 ? VISIBLE : INVISIBLE);
			} else {
				child.setVisibility(GONE);
				continue;
			}
			child.layout(x, 0, x + menuWidth, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		if (mOffset > 0) {
			drawEdge(canvas, mShadow, mOffset - mShadowWidth, mOffset, 0, mOffset);
		} else if (mOffset < 0) {
			drawEdge(canvas, mSecondaryShadow, width + mOffset, width + mOffset + mShadowWidth,
					width + mOffset, width);
		}
	}

	/** The shadow between left and right, and the menu between fadeLeft and fadeRight dimmed. */
	private void drawEdge(Canvas canvas, Drawable shadow, int left, int right, int fadeLeft, int fadeRight) {
		int height = getHeight();
		if (shadow != null && mShadowWidth > 0) {
			shadow.setBounds(left, 0, right, height);
			shadow.draw(canvas);
		}
		int menuWidth = menuWidth();
		if (mFadeEnabled && menuWidth > 0) {
			float closed = 1 - Math.abs(mOffset) / (float) menuWidth;
			int alpha = (int) (mFadeDegree * 255 * Math.max(closed, 0));
			if (alpha > 0) {
				canvas.save();
				canvas.clipRect(fadeLeft, 0, fadeRight, height);
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
				canvas.restore();
			}
		}
	}

	/** With a menu open, a touch on the strip of content beside it is taken to close the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ev.getAction() == MotionEvent.ACTION_DOWN && onContentStrip(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && onContentStrip(ev)) {
			slideTo(0);
		}
		return isMenuShowing();
	}

	private boolean onContentStrip(MotionEvent ev) {
		return isMenuShowing() && mTouchModeAbove != TOUCHMODE_NONE
				&& ev.getX() >= mOffset && ev.getX() < mOffset + getWidth();
	}
}
