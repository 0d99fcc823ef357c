/*
 * Read-only view of the board-level drawing parameters.
 */
package com.ixbelix.app.gfx.parameters;

public interface ParameterizableBoard {
	public int getBoardBorderSize();
	public int getBoardRowColor();
	public int getRowWidth();
	public int getRowHeight();
}
