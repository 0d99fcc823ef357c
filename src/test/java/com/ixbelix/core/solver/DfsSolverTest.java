/*
 * Checks DfsSolver on the Mini test boards: the lowest reachable token count, a result of -1 when
 * the thread is already interrupted, and the single solution move and solution check against a
 * finished optimum.
 */
package com.ixbelix.core.solver;

import static com.ixbelix.core.model.Boards.BLUE_RING_SMALL;
import static com.ixbelix.core.model.Boards.RED_CIRCLE_BIG;
import static com.ixbelix.core.model.Boards.board;
import static com.ixbelix.core.model.Boards.solvableMini;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixbelix.core.engine.BoardSize;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class DfsSolverTest {

    @Test
    public void lowestStoneCount() {
        assertEquals(Integer.valueOf(1), DfsSolver.getLowestStoneCount(SimpleBoard.of(solvableMini())).getLowestTokenCount());
        // The red big circle and the blue small ring share nothing, so no capture happens and two
        // tokens remain.
        SimpleBoard stuck = SimpleBoard.of(board(BoardSize.Mini, 0, RED_CIRCLE_BIG, 2, BLUE_RING_SMALL));
        assertEquals(Integer.valueOf(2), DfsSolver.getLowestStoneCount(stuck).getLowestTokenCount());
    }

    @Test
    public void anInterruptedSearchGivesMinusOne() {
        Thread.currentThread().interrupt();
        try {
            assertEquals(Integer.valueOf(-1), DfsSolver.getLowestStoneCount(SimpleBoard.of(solvableMini())).getLowestTokenCount());
        } finally {
            // Clears the interrupt flag so that later tests on this thread are not interrupted.
            Thread.interrupted();
        }
    }

    @Test
    public void solutionMovesAgreeWithTheLowestCount() {
        SimpleBoard simpleBoard = SimpleBoard.of(solvableMini());
        Future<Tuple> optimum = CompletableFuture.completedFuture(DfsSolver.getLowestStoneCount(simpleBoard));

        SimpleBoard.Move move = DfsSolver.getSingleSolutionMove(simpleBoard, optimum);
        assertEquals("0,0>0,2", SimpleBoardTest.describe(move));
        assertTrue(DfsSolver.isSolutionMove(move, simpleBoard, optimum));

        SimpleBoard.Move ringTakesCircle = new SimpleBoard.Move();
        ringTakesCircle.setFrom(0, 2);
        ringTakesCircle.setTo(0, 0);
        // If the ring takes the circle, a red small ring and a blue big circle are left, which
        // share nothing. Two tokens then stay, which is above the optimum of one.
        assertFalse(DfsSolver.isSolutionMove(ringTakesCircle, simpleBoard, optimum));
    }
}
