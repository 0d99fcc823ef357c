/*
 * Lists the playable square board sizes, each with a per-size factor, and finds a size by its
 * width.
 */
package com.ixbelix.core.engine;

public enum BoardSize {
	Mini(3, 3, 1.7f), Small(4, 4, 1.3f), Medium(5, 5, 1.0f), Big(6, 6, 0.9f);

	private final int width;
	private final int height;
	private final float factor;

	private BoardSize(int width, int height, float factor) {
		this.width = width;
		this.height = height;
		this.factor = factor;
	}

	public float getFactor() {
		return factor;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getSize() {
		return width * height;
	}

	/**
	 * Scans the constants in declaration order and returns the first with the given width, or null
	 * when none matches, for example for width 7.
	 */
	public static BoardSize getSize(int width) {
		for (int i = 0; i < BoardSize.values().length; i++) {
			BoardSize size = BoardSize.values()[i];

			if (size.getWidth() == width) {
				return size;
			}
		}

		return null;
	}
}
