package com.ixbelix.core.engine;

import com.ixbelix.core.engine.GameFactory.Difficulty;
import com.ixbelix.core.model.Board;
import com.ixbelix.core.solver.SimpleBoard;

/**
 * Evaluates the difficulty for a given board.
 */
public class DifficultyEvaluator {
	/**
	 * Defines the difficulty score for each difficulty. The double dimensions
	 * stand for all board sizes and all difficulty levels.
	 * 
	 * @see BoardSize#ordinal()
	 * @see Difficulty#ordinal()
	 */
	private static int[][] difficultyMinScore = {
			{ 0, 0, 0 },
			{ 30, 10, 0 }, 
			{ 35, 15, 0 }, 
			{ 40, 20, 0 } };

	/**
	 * Defines the difficulty score for each difficulty. The double dimensions
	 * stand for all board sizes and all difficulty levels.
	 * 
	 * @see BoardSize#ordinal()
	 * @see Difficulty#ordinal()
	 */
	private static int[][] difficultyMaxScore = {
			{ 100, 100, 100 },
			{ 100, 20, 6 }, 
			{ 100, 25, 10 }, 
			{ 100, 30, 15 } };

	/**
	 * Scores on both limits count as valid. The Easy column has a maximum of 100 and the Hard
	 * column a minimum of 0, and the first row, for Mini, accepts any score from 0 to 100.
	 */
	public static boolean hasCorrectDifficulty(Board board,
			Difficulty difficulty, BoardSize size) {
		int score = SimpleBoard.of(board).getDifficultyScore();

		// Rows follow BoardSize ordinal and columns follow Difficulty ordinal, so both enums must
		// match the table shape.
		int maxScore = difficultyMaxScore[size.ordinal()][difficulty.ordinal()];
		int minScore = difficultyMinScore[size.ordinal()][difficulty.ordinal()];
		return score <= maxScore && score >= minScore;
	}
}
