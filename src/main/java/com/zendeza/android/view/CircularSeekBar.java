package com.zendeza.android.view;
// SKELETON: to be replaced by the real class.
public class CircularSeekBar extends android.view.View {
	public interface OnSeekChangeListener { void onProgressChange(CircularSeekBar view, int newProgress, int type); }
	public CircularSeekBar(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
	public void setMaxProgress(int max) {}
	public void setProgress(int progress, int type) {}
	public void setSeekBarChangeListener(OnSeekChangeListener l) {}
}
