package com.zendeza.android.trafficwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The weekly traffic chart: two bars per day (the day's total and its received part) on a value
 * axis from 0 to max in steps, the day names under the axis and the two series' labels as a
 * legend. The axis titles are drawn when not empty; drawGrid draws a line at each step.
 */
public class MyGraphicView extends View {

	private static final int COLOR_TOTAL = 0xFF2E7D32;
	private static final int COLOR_RECEIVED = 0xFF1E88E5;

	private ArrayList<String> days;
	private ArrayList<Double> total;
	private ArrayList<Double> received;
	private long max;
	private long step;
	private String xTitle;
	private String yTitle;
	private boolean drawGrid;
	private String totalLabel;
	private String receivedLabel;
	private int marginb = 0;
	private int margint = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyGraphicView(Context context, LinkedHashMap<String, Double> total, LinkedHashMap<String, Double> received,
			long max, long step, String xTitle, String yTitle, boolean drawGrid, String totalLabel, String receivedLabel) {
		super(context);
		this.days = new ArrayList<String>(total.keySet());
		this.total = new ArrayList<Double>(total.values());
		this.received = new ArrayList<Double>(received.values());
		this.max = max;
		this.step = step;
		this.xTitle = xTitle;
		this.yTitle = yTitle;
		this.drawGrid = drawGrid;
		this.totalLabel = totalLabel;
		this.receivedLabel = receivedLabel;
	}

	public void setMarginb(int marginb) {
		this.marginb = marginb;
	}

	public void setMargint(int margint) {
		this.margint = margint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bottom margin holds the day names (two lines), the x title and the legend.
		float text = marginb / 6f;
		paint.setTextSize(text);
		float left = paint.measureText(String.valueOf(max)) + text;
		float right = getWidth() - text;
		float bottom = getHeight() - marginb;
		float top = margint;
		float height = bottom - top;

		// Value axis, one mark per step
		paint.setColor(Color.GRAY);
		for (long v = 0; v <= max; v += step) {
			float y = bottom - height * v / max;
			canvas.drawText(String.valueOf(v), text / 2, y + text / 3, paint);
			if (drawGrid) {
				canvas.drawLine(left, y, right, y, paint);
			}
		}
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawText(yTitle, left, top - text / 2, paint);
		canvas.drawText(xTitle, right - paint.measureText(xTitle), bottom + text * 3.5f, paint);

		// Two bars a day, the total and the received part, with the day's name under them
		float slot = (right - left) / days.size();
		for (int i = 0; i < days.size(); i++) {
			float x = left + slot * i + slot / 4;
			paint.setColor(COLOR_TOTAL);
			canvas.drawRect(x, (float) (bottom - height * total.get(i) / max), x + slot / 4, bottom, paint);
			paint.setColor(COLOR_RECEIVED);
			canvas.drawRect(x + slot / 4, (float) (bottom - height * received.get(i) / max), x + slot / 2, bottom, paint);
			String[] name = days.get(i).split(" ");
			paint.setColor(Color.DKGRAY);
			for (int j = 0; j < name.length; j++) {
				canvas.drawText(name[j], left + slot * i + (slot - paint.measureText(name[j])) / 2, bottom + text * (j + 1.2f), paint);
			}
		}

		// Legend: each label followed by its series' colour
		float y = bottom + text * 5;
		float x = left;
		String[] labels = { totalLabel, receivedLabel };
		int[] colors = { COLOR_TOTAL, COLOR_RECEIVED };
		for (int i = 0; i < labels.length; i++) {
			paint.setColor(Color.DKGRAY);
			canvas.drawText(labels[i], x, y, paint);
			x += paint.measureText(labels[i]) + text / 2;
			paint.setColor(colors[i]);
			canvas.drawRect(x, y - text, x + text * 2, y, paint);
			x += text * 4;
		}
	}
}
