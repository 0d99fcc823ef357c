package com.ixbelix.app.gfx;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.ixbelix.app.gfx.parameters.ParameterizableField;
import com.ixbelix.core.model.Field;

/**
 * Fills its bounds with the field background; Side fields take the alternate background, so the
 * two outer columns show apart.
 */
public class FieldDrawable extends Drawable {
	private final Field field;
	private final ParameterizableField parameters;
	private final Paint paint = new Paint();

	public FieldDrawable(Field field, ParameterizableField parameters) {
		this.field = field;
		this.parameters = parameters;
	}

	public Field getField() {
		return field;
	}

	@Override
	public void draw(Canvas canvas) {
		paint.setColor(field.getType() == Field.Type.Side ?
				parameters.getFieldAlternateBackground() : parameters.getFieldBackground());
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
