/*
 * Checks the board factories size by size. Solvable boards for three sizes must carry
 * size.getSize() distinct tokens, solve to one token and pass DifficultyEvaluator for Medium. Tidy
 * boards must follow the token sets allowed for each width, and empty boards must have the
 * expected width, field types and difficulty verdicts.
 */
package com.ixbelix.core.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixbelix.core.model.Board;
import com.ixbelix.core.model.Field;
import com.ixbelix.core.model.Token;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class ClassicGameFactoryTest {

    /**
     * Equal tokens count once in the HashSet, so a set size equal to the expected count shows that
     * this many distinct tokens are on the board.
     */
    private static Set<Token> tokensOf(Board board) {
        Set<Token> tokens = new HashSet<>();
        for (Field field : board.getFields()) {
            if (field.hasToken()) {
                tokens.add(field.getToken());
            }
        }
        return tokens;
    }

    @Test
    public void solvableBoardsAreFullOfDistinctTokensAndSolveToOne() throws Exception {
        for (BoardSize size : new BoardSize[]{BoardSize.Mini, BoardSize.Small, BoardSize.Medium}) {
            Board board = ClassicGameFactory.createSolvableBoard(size, GameFactory.Difficulty.Medium);
            assertEquals(size.getWidth(), board.getWidth());
            assertEquals(size.getSize(), tokensOf(board).size());
            assertEquals(Integer.valueOf(1), board.getOptimumCount().get().getLowestTokenCount());
            assertTrue(DifficultyEvaluator.hasCorrectDifficulty(board, GameFactory.Difficulty.Medium, size));
        }
        // Big goes through factorRandomBoard instead, so only its 36 distinct tokens are checked.
        Board big = ClassicGameFactory.factorRandomBoard(BoardSize.Big, GameFactory.Difficulty.Easy);
        assertEquals(36, tokensOf(big).size());
    }

    @Test
    public void tokenSetsLeaveOutTypesAndSizesByWidth() {
        // Every token on the tidy Mini board must be a circle, and no token on the tidy Small
        // board may be Medium sized.
        for (Token token : tokensOf(ClassicGameFactory.factorTidyBoard(BoardSize.Mini))) {
            assertEquals(Token.Type.Circle, token.getType());
        }
        for (Token token : tokensOf(ClassicGameFactory.factorTidyBoard(BoardSize.Small))) {
            assertFalse(token.getSize() == Token.Size.Medium);
        }
    }

    @Test
    public void tidyAndEmptyBoards() {
        Board tidy = ClassicGameFactory.factorTidyBoard(BoardSize.Small);
        assertEquals(new Token(Token.Color.Red, Token.Type.Circle, Token.Size.Big), tidy.getFields().get(0).getToken());
        assertEquals(Token.Color.Green, tidy.getFields().get(4).getToken().getColor());

        // The overload without a size gives a five-wide board with no tokens, whose field 4 is a
        // Side field and field 3 a Normal one.
        Board empty = ClassicGameFactory.factorEmptyBoard();
        assertEquals(5, empty.getWidth());
        assertEquals(0, empty.getTokenCount());
        assertEquals(Field.Type.Side, empty.getFields().get(4).getType());
        assertEquals(Field.Type.Normal, empty.getFields().get(3).getType());
    }

    @Test
    public void difficultyTablesAreReadBySizeAndDifficulty() {
        Board empty = ClassicGameFactory.factorEmptyBoard(BoardSize.Small);
        // An empty Small board fails Easy and Medium but passes Hard, while an empty Mini board
        // passes Easy, so the verdict depends on both the size and the difficulty.
        assertFalse(DifficultyEvaluator.hasCorrectDifficulty(empty, GameFactory.Difficulty.Easy, BoardSize.Small));
        assertFalse(DifficultyEvaluator.hasCorrectDifficulty(empty, GameFactory.Difficulty.Medium, BoardSize.Small));
        assertTrue(DifficultyEvaluator.hasCorrectDifficulty(empty, GameFactory.Difficulty.Hard, BoardSize.Small));
        assertTrue(DifficultyEvaluator.hasCorrectDifficulty(empty, GameFactory.Difficulty.Easy, BoardSize.Mini));
    }
}
