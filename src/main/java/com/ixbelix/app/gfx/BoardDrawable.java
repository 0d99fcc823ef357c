package com.ixbelix.app.gfx;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

import com.ixbelix.app.gfx.parameters.ParameterizableBoard;
import com.ixbelix.core.model.Board;

/**
 * Draws the board itself: one band in the row colour per row, with the border size between and
 * around the bands.
 */
public class BoardDrawable extends ColorDrawable {
	private final Board board;
	private final ParameterizableBoard parameters;

	public BoardDrawable(Board board, ParameterizableBoard parameters) {
		super(parameters.getBoardRowColor());
		this.board = board;
		this.parameters = parameters;
	}

	@Override
	public void draw(Canvas canvas) {
		int border = parameters.getBoardBorderSize();

		for (int row = 0; row < board.getHeight(); row++) {
			int top = border + row * (parameters.getRowHeight() + border);
			setBounds(border, top, border + parameters.getRowWidth(), top + parameters.getRowHeight());
			super.draw(canvas);
		}
	}
}
