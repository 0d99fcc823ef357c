package com.ixbelix.core.model;

import com.ixbelix.core.engine.BoardSize;
import com.ixbelix.core.engine.GameFactory;

/**
 * Hand-made boards for the engine tests.
 */
public class Boards {

    public static final Token RED_CIRCLE_BIG = new Token(Token.Color.Red, Token.Type.Circle, Token.Size.Big);
    public static final Token RED_RING_SMALL = new Token(Token.Color.Red, Token.Type.Ring, Token.Size.Small);
    public static final Token BLUE_CIRCLE_BIG = new Token(Token.Color.Blue, Token.Type.Circle, Token.Size.Big);
    public static final Token BLUE_RING_SMALL = new Token(Token.Color.Blue, Token.Type.Ring, Token.Size.Small);

    /**
     * A board of the given size with the given tokens on the given field indexes, in pairs.
     */
    public static Board board(BoardSize size, Object... fieldsAndTokens) {
        Board board = new Board(size, GameFactory.Difficulty.Easy);
        for (int i = 0; i < fieldsAndTokens.length; i += 2) {
            board.getFields().get((Integer) fieldsAndTokens[i]).setToken((Token) fieldsAndTokens[i + 1]);
        }
        return board;
    }

    /**
     * A Mini board solvable to one token: the red circle takes the red ring, then the blue circle
     * jumps two rows onto it.
     */
    public static Board solvableMini() {
        return board(BoardSize.Mini, 0, RED_CIRCLE_BIG, 2, RED_RING_SMALL, 6, BLUE_CIRCLE_BIG);
    }
}
