/*
 * Draws a rounded grey track and, over it, a rounded bar whose width is the progress share of the
 * content width. setProgress uses postInvalidate, so it can be called from any thread.
 */
package com.selnotor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.selnotor.activity.DownloadBar;

/**
 * 下载进度条: draws a 0..100 progress over a grey track, in the colour of its BarColor.
 */
public class CustomProgressBar extends View {

	private float progress;

	private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private RectF rect = new RectF();

	public CustomProgressBar(Context context, DownloadBar.BarColor color) {
		super(context);
		trackPaint.setColor(Color.rgb(220, 220, 220));
		barPaint.setColor(barColor(color));
	}

	/**
	 * 颜色顺序与 BarColor 一致: BLUE, BROWN, PINK, ORANGE
	 */
	private static int barColor(DownloadBar.BarColor color) {
		// BLUE, and any value not listed, falls to the default blue.
		switch (color) {
		case BROWN:
			return Color.rgb(139, 94, 60);
		case PINK:
			return Color.rgb(232, 96, 140);
		case ORANGE:
			return Color.rgb(242, 140, 40);
		default:
			return Color.rgb(51, 102, 204);
		}
	}

	/**
	 * @param progress 0..100; values outside are clamped
	 */
	public void setProgress(float progress) {
		// For example, 150 is stored as 100 and -5 as 0.
		this.progress = Math.max(0.0f, Math.min(100.0f, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Using half the height as the radius makes both ends fully round.
		float radius = height / 2;
		rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		// Reuses rect with only its right edge moved, e.g. a width of 200 and progress of 25 give
		// a bar 50 px wide, starting at the left padding.
		rect.right = getPaddingLeft() + width * progress / 100.0f;
		canvas.drawRoundRect(rect, radius, radius, barPaint);
	}
}
