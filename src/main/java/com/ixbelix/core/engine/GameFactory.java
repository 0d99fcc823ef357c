/*
 * Abstract base holding the board size and difficulty that a concrete factory builds boards from;
 * the one-argument constructor defaults the difficulty to Medium.
 */
package com.ixbelix.core.engine;

import com.ixbelix.core.model.Board;

public abstract class GameFactory {
	public enum Difficulty {
		Easy, Medium, Hard
	}
	
	public GameFactory(BoardSize size) {
		this(size, Difficulty.Medium);
	}
	
	public GameFactory(BoardSize size, Difficulty difficulty) {
		this.size = size;
		this.difficulty = difficulty;
	}
	
	/**
	 * Protected so subclasses can read them directly; the setters can change both after
	 * construction.
	 */
	protected BoardSize size;
	protected Difficulty difficulty;
	
	public Difficulty getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public BoardSize getSize() {
		return size;
	}

	public void setSize(BoardSize size) {
		this.size = size;
	}
	
	public abstract Board factorRandomBoard();
	
	public abstract Board factorRandomBoard(Board template);
}
