/*
 * Checks undo and restart in History on the three-token solvableMini board, and a JSON round trip
 * of a State through Persistence.
 */
package com.ixbelix.core.model;

import static com.ixbelix.core.model.Boards.solvableMini;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbelix.core.engine.Persistence;

import org.junit.Test;

public class HistoryAndPersistenceTest {

    @Test
    public void undoAndRestartNeverRemoveTheStartingBoard() {
        Board board = solvableMini();
        History history = new History(board);
        board.performMove(board.getFields().get(0), board.getFields().get(2));
        // Each performMove is followed by pushMove, so the history holds the boards after one
        // capture and after two captures.
        history.pushMove(board);
        board.performMove(board.getFields().get(6), board.getFields().get(2));
        history.pushMove(board);

        assertEquals(2, history.undoMove().getTokenCount());
        // Undo gives back the two-token board and restart gives the three-token start. Further
        // undos keep returning that starting board.
        assertEquals(3, history.restartGame().getTokenCount());
        assertEquals(3, history.undoMove().getTokenCount());
        assertEquals(solvableMini().getFields(), history.undoMove().getFields());
    }

    @Test
    public void aStateSurvivesJson() {
        State state = new State(solvableMini());
        state.setHelpUsed(true);
        state.setSolved(true);
        // Writing to a JSON string and reading it back must keep the fields, both flags and a
        // stone count of three.
        State read = Persistence.fromGson(Persistence.toGsonString(state));
        assertEquals(solvableMini().getFields(), read.getBoard().getFields());
        assertTrue(read.getHelpUsed());
        assertTrue(read.getSolved());
        assertEquals(Integer.valueOf(3), read.getStoneCount());
    }
}
