/*
 * Image view that, when given a positive count, overlays a red corner triangle with the count in
 * white and a red border. The shapes and paints are static, built once and shared by every
 * instance; only count differs per view.
 */
package com.belrerel.wendys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

public class SelectableImage extends SmartImageView {

	private static final String RED = "#CE0011";

	/**
	 * Right triangle in the top-left corner with 70-pixel legs.
	 */
	private static final Path path = new Path();
	static {
		path.moveTo(0, 0);
		path.lineTo(0, 70);
		path.lineTo(70, 0);
		path.lineTo(0, 0);
		path.close();
	}

	private static final Paint paint = new Paint();
	static {
		paint.setColor(Color.parseColor(RED));
		paint.setStyle(Paint.Style.FILL);
	}

	private static final Paint textPaint = new Paint();
	static {
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);
	}

	private static final Paint borderPaint = new Paint();
	static {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5);
		borderPaint.setColor(Color.parseColor(RED));
	}

	private int count = 0;

	public SelectableImage(Context context) {
		super(context);
	}

	public SelectableImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (count > 0) {
			canvas.drawPath(path, paint);

			// Baseline at (8, 35) places the text inside the triangle.
			canvas.drawText(count + "", 8, 35, textPaint);
			canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
		}

	}

	/**
	 * Nothing is redrawn here; the new count appears on the next onDraw.
	 */
	public void setCount(int count) {
		this.count = count;
	}

}
