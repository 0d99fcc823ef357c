/*
 * Keeps an undo stack of board snapshots whose bottom entry is the starting board. Every pushed
 * and every returned board is a copy, so later play never alters stored snapshots.
 */
package com.ixbelix.core.model;

import java.util.Stack;

public class History {
    Stack<Board> boardStack = null;
    public History(Board board){
        if(boardStack == null){
            boardStack = new Stack<Board>();
            boardStack.push(copyBoard(board));
        }

    }

    private Board copyBoard(Board b) {
        return Board.copy(b);
    }

    public void pushMove(Board move){
        boardStack.push(copyBoard(move));
    }

    public Board undoMove(){
        // With only the starting board left, undo returns a fresh copy of it, so the base is never
        // popped.
        if(boardStack.size() == 1)
            return copyBoard(boardStack.peek());
        boardStack.pop();
        return copyBoard(boardStack.peek());
    }

    public Board restartGame(){
        while(boardStack.size()!=1){
            boardStack.pop();
        }
        return copyBoard(boardStack.peek());
    }

    public Stack<Board> getBoardStack() {
        return boardStack;
    }

    public void setBoardStack(Stack<Board> boardStack) {
        this.boardStack = boardStack;
    }
}
