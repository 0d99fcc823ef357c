/*
 * Pairs a board with game counters and flags; the stone count is recomputed from the board's
 * tokens each time a board is set. copy clones only the board, so the copy's other counters start
 * from their defaults. toHashCode builds a text key from the stone count and each token's color,
 * type and size in field order.
 */
package com.ixbelix.core.model;

public class State {
    private Board board;
    private Integer stoneCount;
    private Integer moveCount;
    private Integer optimumCount = 1;
    private Boolean helpUsed = false;
    private Boolean solved = false;

    public State() {
    }

    public State(Board b) {
        setBoard(b);
        stoneCount = b.getTokenCount();
    }

    public static State copy(State s) {
        State ns = new State();
        ns.setBoard(Board.copy(s.getBoard()));
        return ns;
    }

    private Token getBoardStone(int x, int y) {
        return board.getFields().get(x * y).getToken();
    }

    private void setBoardStone(int x, int y, Token stone) {
        board.getFields().get(x * y).setToken(stone);
    }

    public Integer getStoneCount() {
        return stoneCount;
    }

    public void setStoneCount(Integer stoneCount) {
        this.stoneCount = stoneCount;
    }

    public Integer getMoveCount() {
        return moveCount;
    }

    public void setMoveCount(Integer moveCount) {
        this.moveCount = moveCount;
    }

    public Boolean getHelpUsed() {
        return helpUsed;
    }

    public void setHelpUsed(Boolean helpUsed) {
        this.helpUsed = helpUsed;
    }

    public Boolean getSolved() {
        return solved;
    }

    public void setSolved(Boolean solved) {
        this.solved = solved;
    }

    public Board getBoard() {
        return board;
    }

    public void setOptimumCount(Integer optimumCount) {
        this.optimumCount = optimumCount;
    }

    public void setBoard(Board board) {
        this.board = board;
        this.stoneCount = board.getTokenCount();
    }

    public String toHashCode() {
        // Only the board's content counts, so two State objects with identical boards give the
        // same key.
        String c = "State:" + stoneCount;
        Token stone = null;

        for (Field field : board.getFields()) {
            stone = field.getToken();
            if (stone != null) {
                c = c + stone.getColor() + stone.getType() + stone.getSize();
            }
        }
        return c;
    }

    public Integer countAllowedMoves() {
        return null;
    }

    public void normalize() {

    }
}
