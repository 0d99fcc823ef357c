package com.ixbelix.app.gfx.parameters;

/**
 * Interface to be implemented by all classes that need the look and feel
 * parameters for fields.
 */
public interface ParameterizableField {
	/**
	 * Row width and height are repeated here so a field can be sized without also taking the board
	 * interface.
	 */
	public int getFieldMargin();
	public int getFieldBackground();
	public int getFieldAlternateBackground();
	
	public int getRowWidth();
	public int getRowHeight();
}
