package com.zendeza.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial: a ring with an arc from the top, clockwise, for progress over max. Each new
 * progress, set by code or by a touch on the dial (at the angle touched), goes to the listener.
 */
public class CircularSeekBar extends View {

	public interface OnSeekChangeListener {
		void onProgressChange(CircularSeekBar view, int newProgress, int type);
	}

	/** The type a touch hands to the listener. */
	private static final int TYPE_TOUCH = 2;

	private int maxProgress = 100;
	private int progress;
	private OnSeekChangeListener listener;

	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 12 * context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(width);
		ringPaint.setColor(0xFF455A64);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(width);
		arcPaint.setColor(0xFF4CAF50);
	}

	public void setMaxProgress(int max) {
		maxProgress = max;
		invalidate();
	}

	public void setProgress(int progress, int type) {
		this.progress = progress;
		invalidate();
		if (listener != null) {
			listener.onProgressChange(this, progress, type);
		}
	}

	public void setSeekBarChangeListener(OnSeekChangeListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = ringPaint.getStrokeWidth() / 2;
		rect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(rect, 0, 360, false, ringPaint);
		if (maxProgress > 0) {
			float sweep = Math.min(360f * progress / maxProgress, 360f);
			canvas.drawArc(rect, -90, Math.max(sweep, 0), false, arcPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// angle from the top, clockwise, 0 to 360
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
					getHeight() / 2f - event.getY()));
			if (angle < 0) {
				angle += 360;
			}
			setProgress((int) (angle / 360 * maxProgress), TYPE_TOUCH);
		}
		return true;
	}
}
