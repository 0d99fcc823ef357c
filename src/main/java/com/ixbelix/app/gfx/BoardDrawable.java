package com.ixbelix.app.gfx;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.ixbelix.app.gfx.parameters.ParameterizableBoard;
import com.ixbelix.core.model.Board;

/**
 * Draws the board itself: one band per row, with the border size between and around the bands.
 */
public class BoardDrawable extends Drawable {
	private final Board board;
	private final ParameterizableBoard parameters;
	private final Paint paint = new Paint();

	public BoardDrawable(Board board, ParameterizableBoard parameters) {
		this.board = board;
		this.parameters = parameters;
	}

	@Override
	public void draw(Canvas canvas) {
		paint.setColor(parameters.getBoardRowColor());
		int border = parameters.getBoardBorderSize();

		for (int row = 0; row < board.getHeight(); row++) {
			int top = border + row * (parameters.getRowHeight() + border);
			canvas.drawRect(border, top, border + parameters.getRowWidth(), top + parameters.getRowHeight(), paint);
		}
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
