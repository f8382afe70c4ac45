package com.easy.speaking.korean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * ProgressBar that draws a text label centred over the bar. Setters call postInvalidate, so they
 * may be called from any thread.
 */
public class MyProgressBar extends ProgressBar {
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
	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		Paint localPaint = new Paint();
		localPaint.setAntiAlias(true);
		localPaint.setColor(this.textColor);
		localPaint.setTextSize(this.textSize);
		Rect localRect = new Rect();
		// Bounds are measured on every draw; text must not be null.
		localPaint.getTextBounds(text, 0, text.length(), localRect);
		// drawText places text by its baseline, so the bounds' centre is subtracted. Example:
		// width 200 and centerX 30 give x = 70.
		int i = getWidth() / 2 - localRect.centerX();
		int j = getHeight() / 2 - localRect.centerY();
        paramCanvas.drawText(this.text, i, j, localPaint);
	}

	public void setText(String paramString) {
		this.text = paramString;
		postInvalidate();
	}

	public void setTextColor(int paramInt) {
		this.textColor = paramInt;
		postInvalidate();
	}

	public void setTextSize(float paramFloat) {
		this.textSize = paramFloat;
		postInvalidate();
	}
}
