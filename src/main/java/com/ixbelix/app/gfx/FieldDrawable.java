package com.ixbelix.app.gfx;

import android.graphics.drawable.ColorDrawable;

import com.ixbelix.app.gfx.parameters.ParameterizableField;
import com.ixbelix.core.model.Field;

/**
 * Fills its bounds with the field background; Side fields take the alternate background, so the
 * two outer columns show apart.
 */
public class FieldDrawable extends ColorDrawable {
	private final Field field;

	public FieldDrawable(Field field, ParameterizableField parameters) {
		super(field.getType() == Field.Type.Side ?
				parameters.getFieldAlternateBackground() : parameters.getFieldBackground());
		this.field = field;
	}

	public Field getField() {
		return field;
	}
}
