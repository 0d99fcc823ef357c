package com.ixbelix.core.engine;

import com.ixbelix.core.engine.GameFactory.Difficulty;
import com.ixbelix.core.model.Board;
import com.ixbelix.core.model.Field;
import com.ixbelix.core.model.Token;
import com.ixbelix.core.solver.DfsSolver;
import com.ixbelix.core.solver.SimpleBoard;
import com.ixbelix.core.solver.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ClassicGameFactory {
	/**
	 * Only one solver run is kept alive: starting a new one shuts down the pool of the previous
	 * board.
	 */
	private static ExecutorService threadpool;

	/**
	 * Factors a random board.
	 * 
	 * @param size
	 */
	public static Board factorRandomBoard(BoardSize size, Difficulty difficulty) {
		Board board = createBoard(size, difficulty);
		ArrayList<Field> fields = createFields(size);
		ArrayList<Token> tokens = createTokens(size);
		Collections.shuffle(tokens, new Random(System.nanoTime()));

		for (int i = 0; i < tokens.size(); i++) {
			// There are never more tokens than fields; fields beyond the token count stay empty.
			fields.get(i).setToken(tokens.get(i));
		}

		board.setFields(fields);
		// The optimum count is computed in the background; callers block on the Future when they
		// need it.
		board.setOptimumCount(getLowestTokenCountAsync(board));
		return board;
	}

	/**
	 * Factors a random board with the given following requirements:
	 * <li> Board size</li>
	 * <li> Board difficulty</li>
	 * 
	 * @param size
	 * @param difficulty
	 */
	public static Board createRandomBoard(BoardSize size, Difficulty difficulty) {
		Board board = factorRandomBoard(size, difficulty);

		// Regenerates until the score fits the range; this loops forever if no random layout can
		// meet it.
		while (!DifficultyEvaluator.hasCorrectDifficulty(board, difficulty, size)) {
			board = factorRandomBoard(size, difficulty);
		}

		return board;
	}

	/**
	 * Factors a random board that is solvable.
	 * 
	 * @param size
	 * @param difficulty
	 */
	public static Board createSolvableBoard(BoardSize size, Difficulty difficulty) {
		Board board;

		try {
			board = createRandomBoard(size, difficulty);

			// A board counts as solvable only when the solver can reduce it to a single token.
			// Each retry also re-runs the difficulty loop.
			while (!isSolvable(board)) {
				board = createRandomBoard(size, difficulty);
			}

			return board;
		}

		catch (InterruptedException e) {
			// Both checked exceptions from waiting on the solver result are rethrown unchecked.
			throw new IllegalStateException("Should never be interrupted.");
		}

		catch (ExecutionException e) {
			throw new IllegalStateException("Should never be interrupted.");
		}
	}

	/**
	 * Factors a board by shuffling the tokens of a board template.
	 * 
	 * @param template
	 */
	public static Board factorRandomBoard(Board template) {
		// Null for a template width matching no BoardSize, which then fails in createFields.
		BoardSize size = BoardSize.getSize(template.getWidth());
		Board board = createBoard(size, template.getDifficulty());
		ArrayList<Field> oldFields = template.getFields();
		ArrayList<Token> tokens = new ArrayList<Token>();

		for (Field field : oldFields) {
			tokens.add(field.getToken());
		}

		ArrayList<Field> fields = createFields(size);
		Collections.shuffle(tokens, new Random(System.nanoTime()));

		for (int i = 0; i < tokens.size(); i++) {
			fields.get(i).setToken(tokens.get(i));
		}

		board.setFields(fields);
		board.setOptimumCount(getLowestTokenCountAsync(board));
		return board;
	}

	/**
	 * Factors a random board using a board to describe the given parameters.
	 * 
	 * @param template
	 */
	public static Board createBoard(Board template) {
		BoardSize size = BoardSize.getSize(template.getWidth());
		Difficulty difficulty = template.getDifficulty();
		Board board = factorRandomBoard(template);

		while (!DifficultyEvaluator.hasCorrectDifficulty(board, difficulty, size)) {
			board = factorRandomBoard(template);
		}

		return board;
	}

	/**
	 * Factors a random board that is solvable.
	 * 
	 * @param template
	 */
	public static Board createSolvableBoard(Board template) {
		Board board;

		try {
			board = createBoard(template);

			while (!isSolvable(board)) {
				board = createBoard(template);
			}
		}

		catch (ExecutionException e) {
			throw new IllegalStateException("Should never be interrupted.");
		}

		catch (InterruptedException e) {
			throw new IllegalStateException("Should never be interrupted.");
		}

		return board;
	}

	/**
	 * Factors a board with the tokens in their unshuffled order.
	 * 
	 * @param size
	 */
	public static Board factorTidyBoard(BoardSize size) {
		Board board = createBoard(size, Difficulty.Easy);
		ArrayList<Field> fields = createFields(size);
		ArrayList<Token> tokens = createTokens(size);

		for (int i = 0; i < tokens.size(); i++) {
			fields.get(i).setToken(tokens.get(i));
		}

		board.setFields(fields);
		board.setOptimumCount(getLowestTokenCountAsync(board));
		return board;
	}

	/**
	 * @see #factorEmptyBoard(BoardSize)
	 */
	public static Board factorEmptyBoard() {
		return factorEmptyBoard(BoardSize.Medium);
	}

	/**
	 * Builds a board without any tokens.
	 * 
	 * @param size
	 */
	public static Board factorEmptyBoard(BoardSize size) {
		Board board = createBoard(size, Difficulty.Easy);
		board.setFields(createFields(size));
		board.setOptimumCount(getLowestTokenCountAsync(board));
		return board;
	}

	/**
	 * Blocks until the solver for this board finishes.
	 */
	private static boolean isSolvable(Board board) throws ExecutionException, InterruptedException {
		return board.getOptimumCount().get().getLowestTokenCount().intValue() == 1;
	}

	/**
	 * Shuts down any earlier pool with shutdownNow, which interrupts that board's solver, so an
	 * older board's Future may never complete.
	 */
	private static Future<Tuple> getLowestTokenCountAsync(final Board board) {
		if (threadpool != null) {
			threadpool.shutdownNow();
		}

		threadpool = Executors.newFixedThreadPool(2);

		return threadpool.submit(new Callable<Tuple>() {
			@Override
			public Tuple call() throws Exception {
				return DfsSolver.getLowestStoneCount(SimpleBoard.of(board));
			}
		});
	}

	private static Board createBoard(BoardSize size, Difficulty difficulty) {
		return new Board(size, difficulty);
	}

	/**
	 * Creates a template for a normal board with fields arranged in columns and marks rightest and leftest column as
	 * side fields.
	 * 
	 * @param size
	 *        size of the template
	 * @return the template
	 */
	private static ArrayList<Field> createFields(BoardSize size) {
		// The outer columns are Side fields, e.g. width 5 gives columns 0 and 4 as Side and 1 to 3
		// as Normal; the index i is passed as the field position.
		int width = size.getWidth();
		ArrayList<Field> fields = new ArrayList<Field>(size.getHeight() * width);

		for (int i = 0; i < size.getSize(); i++) {
			int column = i % width;

			if (column == 0 || column == width - 1) {
				fields.add(new Field(Field.Type.Side, i));
			}

			else {
				fields.add(new Field(Field.Type.Normal, i));
			}
		}

		return fields;
	}

	/**
	 * Creates a standard template of tokens with every type and size for each color,
	 * excluding certain types and sizes for specific widths.
	 * 
	 * @param size
	 * @return the tokens
	 */
	private static ArrayList<Token> createTokens(BoardSize size) {
		// One color per column, then every type and size combination, except those skipped by
		// width. The total must not exceed the field count, since tokens are placed by index.
		int width = size.getWidth();
		ArrayList<Token> tokens = new ArrayList<Token>(size.getHeight() * width);

		for (int i = 0; i < width; i++) {
			for (int j = 0; j < Token.Type.values().length; j++) {
				for (int k = 0; k < Token.Size.values().length; k++) {
					// Width 3 leaves out type index 1, width 4 leaves out size index 1, and width
					// 5 leaves out the single pairing of type 1 with size 2.
					if (width == 3 && j == 1) {
						continue;
					}

					if (width == 4 && k == 1) {
						continue;
					}

					if (width == 5 && j == 1 && k == 2) {
						continue;
					}

					Token.Type type = Token.Type.values()[j];
					Token.Size tokenSize = Token.Size.values()[k];

					// Ring sizes are taken in reverse order, so the largest ring pairs with the
					// smallest of the other types.
					if (type == Token.Type.Ring) {
						tokenSize = Token.Size.values()[Token.Size.values().length - k - 1];
					}

					tokens.add(new Token(Token.Color.values()[i], type, tokenSize));
				}
			}
		}

		return tokens;
	}
}
