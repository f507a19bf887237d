/*
 * ImageView that paints a white right triangle over one corner after the image is drawn, which
 * gives the picture a slanted edge. The slant of that edge is set by angle, in degrees.
 */
package com.talvovex.travel.places.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CuttedImageView extends ImageView
{
	/**
	 * Measured in degrees from the vertical. tan(15°) ≈ 0.268, so a view 100 px tall loses a wedge
	 * about 27 px wide at its wide end.
	 */
	private float angle = 15;
	private Paint paint;
	private boolean isCutFromLeft;

	public CuttedImageView(Context context)
	{
		super(context);

		initialize();
	}

	public CuttedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initialize();
	}

	public CuttedImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initialize();
	}

	protected void initialize()
	{
		// One Paint is reused by every onDraw. The paths are rebuilt on each draw because they
		// depend on the canvas size.
		paint = new Paint();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		Path trianglePath = new Path();
		Path shadowPath = new Path();

		// A left cut covers the bottom-left corner with the wide end at the bottom; otherwise the
		// wedge covers the top-right corner with its wide end at the top.
		if (isCutFromLeft)
		{
			trianglePath.moveTo(0, 0);
			trianglePath.lineTo(0, canvas.getHeight());
			// Base width is height * tan(angle).
			trianglePath.lineTo((float) (canvas.getHeight() * Math.tan(angle
					* Math.PI / 180)), canvas.getHeight());
			trianglePath.lineTo(0, 0);
			
			shadowPath.moveTo(0, 1);
			shadowPath.lineTo((float) (canvas.getHeight() * Math.tan(angle
					* Math.PI / 180))-1, canvas.getHeight());
		}
		else
		{
			trianglePath.moveTo(canvas.getWidth(), 0);
			trianglePath.lineTo(canvas.getWidth(), canvas.getHeight());
			trianglePath.lineTo(
					(float) (canvas.getWidth() - canvas.getHeight()
							* Math.tan(angle * Math.PI / 180)), 0);
			trianglePath.lineTo(canvas.getWidth(), 0);
			
			shadowPath.moveTo(canvas.getWidth()-1, canvas.getHeight());
			shadowPath.lineTo(
					(float) (canvas.getWidth() - canvas.getHeight()
							* Math.tan(angle * Math.PI / 180))-1, 0);
		}
		
		// Drawn after super.onDraw, so the white fill lies on top of the image.
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		canvas.drawPath(trianglePath, paint);
	}

}
