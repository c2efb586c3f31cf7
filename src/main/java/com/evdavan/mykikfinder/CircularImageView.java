/*
 * Draws the image clipped to the largest circle centred in the view, then strokes a 4-pixel ring
 * on top of it. The ring is transparent until setBorderColor gives it a colour and redraws.
 */
package com.evdavan.mykikfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path circle = new Path();

	public CircularImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(4);
		borderPaint.setColor(Color.TRANSPARENT);
	}

	public void setBorderColor(int color)
	{
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The shorter side sets the size: a 100x60 view gets radius 30, centred at (50, 30).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		// The ring is drawn after restore, so the clip does not cut it. A radius 2 smaller with a
		// 4-pixel stroke puts the ring's outer edge exactly on the clipped circle.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - 2, borderPaint);
	}
}
