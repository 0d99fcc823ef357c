/*
 * Checks a SimpleBoard built from model boards: its allowed moves, how normalize shifts tokens
 * within a row, and how performMove captures until no move remains. describe writes moves in its
 * own order, in which field 2 of the Mini board shows as 0,2 and field 6 as 2,0.
 */
package com.ixbelix.core.solver;

import static com.ixbelix.core.model.Boards.BLUE_CIRCLE_BIG;
import static com.ixbelix.core.model.Boards.RED_CIRCLE_BIG;
import static com.ixbelix.core.model.Boards.RED_RING_SMALL;
import static com.ixbelix.core.model.Boards.board;
import static com.ixbelix.core.model.Boards.solvableMini;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixbelix.core.engine.BoardSize;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class SimpleBoardTest {

    /**
     * The string form lets a set of moves be compared with Set.of.
     */
    static String describe(SimpleBoard.Move move) {
        return move.getFromX() + "," + move.getFromY() + ">" + move.getToX() + "," + move.getToY();
    }

    @Test
    public void allowedMovesOfAHandMadeBoard() {
        Set<String> moves = new HashSet<>();
        for (SimpleBoard.Move move : SimpleBoard.of(solvableMini()).getAllowedMoves()) {
            moves.add(describe(move));
        }
        // Only moves involving the red circle appear, because the red ring and the blue circle
        // share nothing.
        assertEquals(Set.of("0,0>0,2", "0,2>0,0", "0,0>2,0", "2,0>0,0"), moves);
    }

    @Test
    public void normalizePacksRowsToTheirEdges() {
        SimpleBoard simpleBoard = SimpleBoard.of(board(BoardSize.Mini, 4, RED_CIRCLE_BIG, 5, RED_RING_SMALL));
        simpleBoard.normalize();
        // In the row of fields 3, 4 and 5, the circle moves from field 4 to field 3, field 4 is
        // left empty and the ring stays on field 5.
        assertEquals(RED_CIRCLE_BIG, simpleBoard.getFields().get(3).getToken());
        assertNull(simpleBoard.getFields().get(4).getToken());
        assertEquals(RED_RING_SMALL, simpleBoard.getFields().get(5).getToken());
    }

    @Test
    public void performMoveCapturesUntilNoMoveIsLeft() {
        SimpleBoard simpleBoard = SimpleBoard.of(solvableMini());
        SimpleBoard.Move capture = new SimpleBoard.Move();
        capture.setFrom(0, 0);
        capture.setTo(0, 2);
        assertTrue(simpleBoard.performMove(capture));
        assertEquals(RED_CIRCLE_BIG, simpleBoard.getFields().get(0).getToken());
        assertEquals(2, simpleBoard.getNumberOfTokens());
        assertTrue(simpleBoard.anyMoveLeft());

        SimpleBoard.Move jump = new SimpleBoard.Move();
        jump.setFrom(2, 0);
        jump.setTo(0, 0);
        // The blue big circle takes the red big circle by type and size, which leaves one token
        // and no move.
        simpleBoard.performMove(jump);
        assertEquals(BLUE_CIRCLE_BIG, simpleBoard.getFields().get(0).getToken());
        assertFalse(simpleBoard.anyMoveLeft());
    }
}
