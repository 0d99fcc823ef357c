package com.ixbelix.app.gfx;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import com.ixbelix.core.engine.BoardSize;

/**
 * An arrow from the centre of one field to the centre of another, its head at the target. Its
 * colour tells the move's type, and its width follows the board size.
 */
public class ArrowDrawable extends ColorDrawable {
	/**
	 * Calculate while the solver still works on the move; then Good, GoodEnough or Bad.
	 */
	public enum Type {
		Calculate(0xFF9E9E9E), Good(0xFF2E7D32), GoodEnough(0xFFFFA000), Bad(0xFFC62828);

		private final int color;

		Type(int color) {
			this.color = color;
		}
	}

	/**
	 * Stroke width in pixels on a Medium board; other sizes scale it by their factor.
	 */
	private static final float STROKE_WIDTH = 8f;

	private final FieldDrawable from;
	private final FieldDrawable to;
	private final BoardSize size;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ArrowDrawable(FieldDrawable from, FieldDrawable to, Type type, BoardSize size) {
		super(type.color);
		this.from = from;
		this.to = to;
		this.size = size;
	}

	public void setType(Type type) {
		setColor(type.color);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect fromBounds = from.getBounds();
		Rect toBounds = to.getBounds();
		float startX = fromBounds.exactCenterX(), startY = fromBounds.exactCenterY();
		float endX = toBounds.exactCenterX(), endY = toBounds.exactCenterY();
		float width = STROKE_WIDTH * size.getFactor();
		double angle = Math.atan2(endY - startY, endX - startX);
		float headLength = width * 3;

		paint.setColor(getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		canvas.drawLine(startX, startY,
				(float) (endX - Math.cos(angle) * headLength), (float) (endY - Math.sin(angle) * headLength), paint);

		Path head = new Path();
		head.moveTo(endX, endY);
		head.lineTo((float) (endX - Math.cos(angle - 0.5) * headLength), (float) (endY - Math.sin(angle - 0.5) * headLength));
		head.lineTo((float) (endX - Math.cos(angle + 0.5) * headLength), (float) (endY - Math.sin(angle + 0.5) * headLength));
		head.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(head, paint);
	}
}
