package com.ixbelix.app.gfx;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ixbelix.app.gfx.parameters.ParameterizableToken;
import com.ixbelix.core.model.Token;

/**
 * Draws a token within its bounds less the token margin: its shadow, then a filled circle or a
 * thick ring in the token's colour, scaled by the token's size and edged in the token background.
 * A picked-up token is drawn larger until smaller() is called.
 */
public class TokenDrawable extends Drawable {
	/**
	 * Scale of a picked-up token.
	 */
	private static final float BIGGER_FACTOR = 1.2f;
	/**
	 * Width of a ring's band relative to its outer radius.
	 */
	private static final float RING_WIDTH = 0.4f;

	/**
	 * Set while a positional animation moves this token.
	 */
	public boolean animationRunning = false;

	private final Token token;
	private final ParameterizableToken parameters;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int alpha = 255;
	private boolean bigger = false;

	public TokenDrawable(Token token, ParameterizableToken parameters) {
		this.token = token;
		this.parameters = parameters;
	}

	public Token getToken() {
		return token;
	}

	public void bigger() {
		bigger = true;
	}

	public void smaller() {
		bigger = false;
	}

	public boolean isBigger() {
		return bigger;
	}

	/**
	 * Moves the bounds horizontally without resizing them, for ObjectAnimator's "x".
	 */
	public void setX(int x) {
		Rect bounds = getBounds();
		setBounds(x, bounds.top, x + bounds.width(), bounds.bottom);
	}

	/**
	 * Moves the bounds vertically without resizing them, for ObjectAnimator's "y".
	 */
	public void setY(int y) {
		Rect bounds = getBounds();
		setBounds(bounds.left, y, bounds.right, y + bounds.height());
	}

	@Override
	public void draw(Canvas canvas) {
		if (!isVisible()) {
			return;
		}

		Rect bounds = getBounds();
		float radius = (Math.min(bounds.width(), bounds.height()) / 2f - parameters.getTokenMargin())
				* token.getSize().getFactor() * (bigger ? BIGGER_FACTOR : 1f);
		float offset = parameters.getTokenShadowOffset();

		drawShape(canvas, bounds.exactCenterX() + offset, bounds.exactCenterY() + offset, radius, parameters.getTokenShadow(), false);
		drawShape(canvas, bounds.exactCenterX(), bounds.exactCenterY(), radius,
				parameters.getTokenColors()[token.getColor().ordinal()], true);
	}

	private void drawShape(Canvas canvas, float x, float y, float radius, int color, boolean edged) {
		float border = parameters.getTokenBorderSize();

		if (token.getType() == Token.Type.Circle) {
			paint.setStyle(Paint.Style.FILL);
			setPaintColor(color);
			canvas.drawCircle(x, y, radius, paint);
		} else {
			float band = radius * RING_WIDTH;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(band);
			setPaintColor(color);
			canvas.drawCircle(x, y, radius - band / 2, paint);

			if (edged) {
				paint.setStrokeWidth(border);
				setPaintColor(parameters.getTokenBackground());
				canvas.drawCircle(x, y, radius - band, paint);
			}
		}

		if (edged) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border);
			setPaintColor(parameters.getTokenBackground());
			canvas.drawCircle(x, y, radius, paint);
		}
	}

	private void setPaintColor(int color) {
		paint.setColor(color);
		paint.setAlpha(Color.alpha(color) * alpha / 255);
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
