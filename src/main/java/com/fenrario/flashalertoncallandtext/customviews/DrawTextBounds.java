package com.fenrario.flashalertoncallandtext.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws a text sized to fill a given width; the view is as large as the drawn text.
 */
public class DrawTextBounds extends View {

	private static final float MEASURE_TEXT_SIZE = 100f;

	private final String text;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();

	public DrawTextBounds(Context context, String text) {
		super(context);
		this.text = text;
		paint.setColor(Color.BLACK);
	}

	/**
	 * Sizes the text so that it is the given number of pixels wide.
	 */
	public void setWidth(int width) {
		paint.setTextSize(MEASURE_TEXT_SIZE);
		paint.getTextBounds(text, 0, text.length(), bounds);
		if (bounds.width() > 0) {
			// Text width grows in proportion to text size, so size 100 gives the factor: 250 px
			// wide at 100 and a width of 500 give size 200. Text with no width keeps size 100.
			paint.setTextSize(MEASURE_TEXT_SIZE * width / bounds.width());
		}
		paint.getTextBounds(text, 0, text.length(), bounds);
		requestLayout();
	}

	public int getTheWidth() {
		return bounds.width();
	}

	public int getTheHeight() {
		return bounds.height();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bounds.width(), bounds.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bounds are measured from the baseline origin, with top negative, so this puts the text's
		// top-left corner at 0,0.
		canvas.drawText(text, -bounds.left, -bounds.top, paint);
	}
}
