/*
 * Progress bar that draws one line of text centered over itself after the normal bar drawing. Each
 * setter for text, color and size calls postInvalidate, so changes may come from any thread and
 * appear on the next draw.
 */
package com.easy.speaking.korean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
	/**
	 * The text is empty by default, so nothing visible is drawn until setText is called.
	 */
	private String text = "";
	/**
	 * 色
	 */
	private int textColor = Color.WHITE;
	/**
	 * 大小
	 */
	private float textSize = 15f;

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getText() {
		return this.text;
	}

	public int getTextColor() {
		return this.textColor;
	}

	public float getTextSize() {
		return this.textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new Paint on each draw picks up the current color and size fields.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.textColor);
		// The size is in raw pixels (default 15) and is not scaled by screen density.
		paint.setTextSize(this.textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Bounds are measured relative to the baseline, so subtracting their center from the
		// view's center puts the glyphs' middle at the middle of the bar. Example: a 200x40 bar
		// with bounds centerX 30 and centerY -6 draws at x 70 with baseline y 26.
		int x = getWidth() / 2 - bounds.centerX();
		int y = getHeight() / 2 - bounds.centerY();
        canvas.drawText(this.text, x, y, paint);
	}

	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		postInvalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		postInvalidate();
	}
}
