/*
 * Holds the drawing parameters for the board, its fields and its tokens as plain mutable values,
 * and exposes them through the three read-only interfaces it implements, so each drawing class can
 * be handed only the part it needs. Setters store values unchanged and getters return them;
 * nothing is checked or derived here. getRowWidth and getRowHeight satisfy both the board and the
 * field interface from the same two fields, so one setter call changes what both see.
 */
package com.ixbelix.app.gfx.parameters;

public class BoardLookAndFeel implements ParameterizableBoard,
		ParameterizableField, ParameterizableToken {
	/**
	 * Arrays are stored and returned by reference: changing an element after setTokenColors or
	 * through getTokenColors changes what every reader of this object sees.
	 */
	private int tokenColors[];
	private int arrowColors[];
	/**
	 * Shared by ParameterizableBoard and ParameterizableField, which both declare getRowWidth and
	 * getRowHeight.
	 */
	private int rowWidth;
	private int rowHeight;
	private int boardRowColor;
	private int boardBorderSize;
	private int fieldBackground;
	private int fieldAlternateBackground;
	private int fieldMargin;
	private int tokenMargin;
	private int tokenShadowOffset;
	private int tokenShadow;
	private int tokenBorderSize;
	private int tokenBackground;

	@Override
	public int getBoardRowColor() {
		return boardRowColor;
	}

	public void setBoardRowColor(int boardRowColor) {
		this.boardRowColor = boardRowColor;
	}

	@Override
	public int getFieldBackground() {
		return fieldBackground;
	}

	public void setFieldBackground(int fieldBackground) {
		this.fieldBackground = fieldBackground;
	}

	@Override
	public int getFieldAlternateBackground() {
		return fieldAlternateBackground;
	}

	public void setFieldAlternateBackground(int fieldAlternateBackground) {
		this.fieldAlternateBackground = fieldAlternateBackground;
	}

	@Override
	public int getTokenBackground() {
		return tokenBackground;
	}

	public void setTokenBackground(int tokenBackground) {
		this.tokenBackground = tokenBackground;
	}

	@Override
	public int getTokenShadow() {
		return tokenShadow;
	}

	public void setTokenShadow(int tokenShadow) {
		this.tokenShadow = tokenShadow;
	}

	@Override
	public int[] getTokenColors() {
		return tokenColors;
	}

	public void setTokenColors(int tokenColors[]) {
		this.tokenColors = tokenColors;
	}

	/**
	 * Arrow colors belong to none of the implemented interfaces, so only callers holding the
	 * concrete type can read them.
	 */
	public int[] getArrowColors() {
		return arrowColors;
	}

	public void setArrowColors(int arrowColors[]) {
		this.arrowColors = arrowColors;
	}

	@Override
	public int getBoardBorderSize() {
		return boardBorderSize;
	}

	public void setBoardBorderSize(int boardBorderSize) {
		this.boardBorderSize = boardBorderSize;
	}

	@Override
	public int getFieldMargin() {
		return fieldMargin;
	}

	public void setFieldMargin(int fieldMargin) {
		this.fieldMargin = fieldMargin;
	}

	@Override
	public int getTokenMargin() {
		return tokenMargin;
	}

	public void setTokenMargin(int tokenMargin) {
		this.tokenMargin = tokenMargin;
	}

	@Override
	public int getTokenBorderSize() {
		return tokenBorderSize;
	}

	public void setTokenBorderSize(int tokenBorderSize) {
		this.tokenBorderSize = tokenBorderSize;
	}

	@Override
	public int getTokenShadowOffset() {
		return tokenShadowOffset;
	}

	public void setTokenShadowOffset(int tokenShadowOffset) {
		this.tokenShadowOffset = tokenShadowOffset;
	}

	@Override
	public int getRowWidth() {
		return rowWidth;
	}

	public void setRowWidth(int rowWidth) {
		this.rowWidth = rowWidth;
	}

	@Override
	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

}
