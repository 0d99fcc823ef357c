/*
 * Tests the move rules of Board on hand-made Medium boards. Moves along a row need a free path,
 * column moves start only from side fields, and moves across rows need a taken target with nothing
 * in between. Captures need canEat, and a refused move leaves the board unchanged. getBoardDiff
 * lists what changed between a board and a moved copy. The tests treat fields five apart as
 * neighbouring rows.
 */
package com.ixbelix.core.model;

import static com.ixbelix.core.model.Boards.BLUE_CIRCLE_BIG;
import static com.ixbelix.core.model.Boards.BLUE_RING_SMALL;
import static com.ixbelix.core.model.Boards.RED_CIRCLE_BIG;
import static com.ixbelix.core.model.Boards.RED_RING_SMALL;
import static com.ixbelix.core.model.Boards.board;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixbelix.core.engine.BoardSize;

import org.junit.Test;

import java.util.List;

public class BoardTest {

    @Test
    public void rowMovesNeedAFreePath() {
        Board board = board(BoardSize.Medium, 0, RED_CIRCLE_BIG, 1, BLUE_RING_SMALL, 2, RED_RING_SMALL);
        List<Field> fields = board.getFields();
        // Field 1 lies between fields 0 and 2, so the move is refused and field 2 keeps its ring.
        // The adjacent move from 2 to 1 is allowed.
        assertFalse(board.canMove(fields.get(0), fields.get(2)));
        assertFalse(board.performMove(fields.get(0), fields.get(2)));
        assertEquals(RED_RING_SMALL, fields.get(2).getToken());
        assertTrue(board.canMove(fields.get(2), fields.get(1)));
    }

    @Test
    public void columnMovesStartOnlyOnSideFields() {
        Board board = board(BoardSize.Medium, 1, RED_CIRCLE_BIG, 6, RED_RING_SMALL);
        assertFalse(board.canMove(board.getFields().get(1), board.getFields().get(6)));
    }

    @Test
    public void sideMovesOfOneRowNeedATakenTarget() {
        Board board = board(BoardSize.Medium, 5, RED_CIRCLE_BIG);
        List<Field> fields = board.getFields();
        assertFalse(board.canMove(fields.get(5), fields.get(0)));
        fields.get(0).setToken(RED_RING_SMALL);
        assertTrue(board.canMove(fields.get(5), fields.get(0)));
    }

    @Test
    public void sideMovesOfTwoRowsNeedATakenTargetAndAnEmptyFieldBetween() {
        Board board = board(BoardSize.Medium, 0, RED_CIRCLE_BIG, 15, RED_RING_SMALL);
        List<Field> fields = board.getFields();
        // Field 10 is empty and field 15 is three rows away, so both moves are refused. With a
        // blue big circle on field 10, the red big circle may take it across the empty field 5.
        assertFalse(board.canMove(fields.get(0), fields.get(10)));
        assertFalse(board.canMove(fields.get(0), fields.get(15)));
        fields.get(10).setToken(BLUE_CIRCLE_BIG);
        assertTrue(board.canMove(fields.get(0), fields.get(10)));
        assertFalse(board.canMove(fields.get(15), fields.get(5)));
        fields.get(5).setToken(BLUE_RING_SMALL);
        assertFalse(board.canMove(fields.get(0), fields.get(10)));
    }

    @Test
    public void capturesNeedCanEatAndARefusedMoveChangesNothing() {
        Board board = board(BoardSize.Medium, 0, RED_CIRCLE_BIG, 5, BLUE_RING_SMALL, 10, RED_RING_SMALL);
        List<Field> fields = board.getFields();
        // The red big circle and the blue small ring share no colour, type or size, so the capture
        // is refused and both tokens stay in place.
        assertFalse(board.performMove(fields.get(0), fields.get(5)));
        assertEquals(RED_CIRCLE_BIG, fields.get(0).getToken());
        assertEquals(BLUE_RING_SMALL, fields.get(5).getToken());

        // Field 5 blocks the way from 10 to 0 until it is emptied. Then the red ring takes the red
        // circle by colour, which leaves one token: three were placed, one was removed by hand and
        // one was captured.
        assertFalse(board.performMove(fields.get(10), fields.get(0)));
        fields.get(5).removeToken();
        assertTrue(board.performMove(fields.get(10), fields.get(0)));
        assertNull(fields.get(10).getToken());
        assertEquals(RED_RING_SMALL, fields.get(0).getToken());
        assertEquals(1, board.getTokenCount());
    }

    @Test
    public void boardDiffNamesMovedAndRemovedTokens() {
        Board before = board(BoardSize.Medium, 0, RED_CIRCLE_BIG, 2, RED_RING_SMALL, 3, BLUE_RING_SMALL);
        Board after = Board.copy(before);
        assertTrue(after.performMove(after.getFields().get(0), after.getFields().get(2)));

        List<Move> diff = before.getBoardDiff(after);
        // The diff lists the moved circle from field 0 to field 2 first and the taken ring second,
        // with no target. The untouched token on field 3 is not listed.
        assertEquals(2, diff.size());
        assertEquals(RED_CIRCLE_BIG, diff.get(0).getToken());
        assertEquals(Integer.valueOf(0), diff.get(0).getFrom().getId());
        assertEquals(Integer.valueOf(2), diff.get(0).getTo().getId());
        assertEquals(RED_RING_SMALL, diff.get(1).getToken());
        assertNull(diff.get(1).getTo());
        assertEquals(RED_CIRCLE_BIG, before.getFields().get(0).getToken());
    }
}
