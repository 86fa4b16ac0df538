/*
 * Draws count dots centered in the view, filling the dot at current blue and the rest light gray.
 * setCount and setCurrent store their values and invalidate to trigger a redraw.
 */
package com.selnotor.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 截图页码指示: one dot per page, the current page's dot highlighted.
 */
public class PageIndicator extends View {

	private int count;

	private int current;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context) {
		super(context);
	}

	public void setCount(int count) {
		this.count = count;
		// Resets the highlight to the first page when it would point past the new last page.
		if (current >= count) {
			current = 0;
		}
		invalidate();
	}

	public void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Radius is a quarter of the height and dot centers are four radii apart. At height 12,
		// width 100 and 3 dots: radius 3, step 12, first x = (100 - 24) / 2 = 38, giving centers
		// 38, 50 and 62.
		float radius = getHeight() / 4.0f;
		float step = radius * 4;
		float x = (getWidth() - step * (count - 1)) / 2.0f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.rgb(51, 102, 204) : Color.LTGRAY);
			canvas.drawCircle(x + step * i, getHeight() / 2.0f, radius, paint);
		}
	}
}
