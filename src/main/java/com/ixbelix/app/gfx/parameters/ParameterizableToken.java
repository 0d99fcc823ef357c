package com.ixbelix.app.gfx.parameters;

/**
 * Interface to be implemented by all classes that need the look and feel
 * parameters for tokens.
 */
public interface ParameterizableToken {
	/**
	 * The returned array is the one held by the implementation, not a copy, in the shown class.
	 */
	public int[] getTokenColors();
	public int getTokenMargin();
	public int getTokenShadow();
	public int getTokenShadowOffset();
	public int getTokenBackground();
	public int getTokenBorderSize();
}
