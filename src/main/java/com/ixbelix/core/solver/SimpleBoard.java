/*
 * Models a square board of tokens as a flat list of fields, grouped into lines of width fields,
 * where line x holds indices width*x to width*x+width-1. A move carries a token onto another
 * occupied field whose token matches it by color, or by both type and size, so each move removes
 * one token. After every move, normalize packs each line toward both of its ends. The move
 * generators rely on that layout: they link neighbouring tokens within a line, and the first and
 * last fields of lines one or two apart. Display helpers rewrite these moves in place into another
 * form.
 */
package com.ixbelix.core.solver;

import com.ixbelix.core.model.Board;
import com.ixbelix.core.model.Field;
import com.ixbelix.core.model.Token;

import java.util.ArrayList;
import java.util.List;

public class SimpleBoard {

    /**
     * Grouped by line: getField(x, y) reads index width * x + y. The list is empty until setFields
     * or a factory fills it.
     */
    private List<Field> fields = new ArrayList<>();
    private int width;
    private int height;

    /**
     * Later bounds checks use only width, which holds because width must equal height.
     */
    public SimpleBoard(int width, int height) {
        this.width = width;
        this.height = height;
        if (this.width != this.height) {
            throw new IllegalArgumentException("Only quadratic boards are supported.");
        }
    }

    /**
     * Builds a new list holding Field.copy of each field, so changes to the copy's list leave the
     * source list as it was.
     */
    public static SimpleBoard copy(SimpleBoard board) {
        List<Field> sourceFields = board.getFields();
        ArrayList<Field> copiedFields = new ArrayList<>(sourceFields.size());
        for (Field field : sourceFields) {
            copiedFields.add(Field.copy(field));
        }
        SimpleBoard newBoard = new SimpleBoard(board.getWidth(), board.getHeight());
        newBoard.setFields(copiedFields);
        return newBoard;
    }

    /**
     * Throws from the constructor when the model board is not square.
     */
    public static SimpleBoard of(Board board) {
        SimpleBoard simpleBoard = new SimpleBoard(board.getWidth(), board.getHeight());
        ArrayList<Field> fields = board.getFields();
        List<Field> simpleFields = new ArrayList<>(fields.size());
        for (Field field : fields) {
            simpleFields.add(Field.copy(field));
        }
        simpleBoard.setFields(simpleFields);
        return simpleBoard;
    }

    public boolean performMove(Move move) {
        // Move coordinates are (line, position) pairs resolved through getField.
        return performMove(getFromField(move), getToField(move));
    }

    /**
     * Replaces the token on to with the one from from, so the token count drops by one. Does no
     * legality check and returns true after normalizing.
     */
    public boolean performMove(Field from, Field to) {
        to.setToken(from.getToken());
        from.removeToken();
        normalize();
        return true;
    }

    /**
     * Packs each line in two passes. The first pass slides tokens toward y = 0, keeping their
     * order, and moveAside then sends the last one to the far end. For example, with width 4,
     * tokens at y = 1 and 3 become y = 0 and 1, then y = 0 and 3.
     */
    public void normalize() {
        for (int x = 0; x < width; x++) {
            // Index of the last packed slot. It advances once per token found, so it never passes
            // y.
            int lastSetTokenY = -1;
            for (int y = 0; y < width; y++) {
                Field f = getField(x, y);
                if (f.hasToken()) {
                    lastSetTokenY++;
                    if (lastSetTokenY < y) {
                        Field to = getField(x, lastSetTokenY);
                        Field from = getField(x, y);
                        to.setToken(from.getToken());
                        from.removeToken();
                    }
                }
            }
        }
        moveAside();
    }

    /**
     * For each line, fills an empty first field with the nearest token after it, and an empty last
     * field with the nearest token before it. Each scan skips the opposite end. After packing, the
     * first field is empty only when the line is empty. A single token stays at y = 0, because the
     * right-edge scan stops before the line's first index.
     */
    private void moveAside() {
        // rows
        for (int row = 0; row < fields.size(); row += width) {
            // Index of this line's last field.
            int rightEdge = row + width - 1;
            // left edge
            Field leftEdgeTo = fields.get(row);
            if (!leftEdgeTo.hasToken()) {
                for (int i = row + 1; i < rightEdge; i++) {
                    Field leftEdgeFrom = fields.get(i);
                    if (leftEdgeFrom.hasToken()) {
                        leftEdgeTo.setToken(leftEdgeFrom.getToken());
                        leftEdgeFrom.removeToken();
                        break;
                    }
                }
            }
            // right edge
            Field rightEdgeTo = fields.get(rightEdge);
            if (!rightEdgeTo.hasToken()) {
                for (int i = rightEdge - 1; i > row; i--) {
                    Field rightEdgeFrom = fields.get(i);
                    if (rightEdgeFrom.hasToken()) {
                        rightEdgeTo.setToken(rightEdgeFrom.getToken());
                        rightEdgeFrom.removeToken();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the live list; DfsSolver hashes it to identify states, so changes made through it
     * change that key.
     */
    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Counts occupied fields over the whole board; the solver compares this with its target.
     */
    public int getNumberOfTokens() {
        int count = 0;
        for (Field field : fields) {
            if (field.hasToken()) {
                count++;
            }
        }
        return count;
    }

    /**
     * No bounds check here; moveAllowed validates coordinates before any move reaches it.
     */
    private Field getField(int x, int y) {
        return fields.get(width * x + y);
    }

    private Field getFromField(Move move) {
        return getField(move.getFromX(), move.getFromY());
    }

    private Field getToField(Move move) {
        return getField(move.getToX(), move.getToY());
    }

    /**
     * Collects, line by line, the within-line moves and the edge moves to lines one and two away.
     * Every candidate is filtered through moveAllowed.
     */
    public List<Move> getAllowedMoves() {
        ArrayList<Move> allowedMoves = new ArrayList<>();
        int[] lineCountArray = getLineCountArray();
        for (int x = 0; x < width; x++) {
            addHorizontalMovesOfLine(x, lineCountArray, allowedMoves);
            addOneStepVerticalMovesStartingOnLine(x, lineCountArray, allowedMoves);
            addTwoStepVerticalMovesStartingOnLine(x, lineCountArray, allowedMoves);
        }
        return allowedMoves;
    }

    /**
     * Integer division runs before the multiplication: 4 horizontal and 5 one-step vertical moves
     * give 4 + 5 / 2 * 3 = 4 + 2 * 3 = 10. Two-step moves are not counted.
     */
    public int getDifficultyScore() {
        return getAllowedHorizontalMoves().size() + getAllowedVerticalMoves().size() / 2 * 3;
    }

    public List<Move> getAllowedHorizontalMoves() {
        ArrayList<Move> allowedMoves = new ArrayList<>();
        int[] lineCountArray = getLineCountArray();
        for (int x = 0; x < width; x++) {
            addHorizontalMovesOfLine(x, lineCountArray, allowedMoves);
        }
        return allowedMoves;
    }

    /**
     * Only the one-step edge moves; two-step ones are left out.
     */
    public List<Move> getAllowedVerticalMoves() {
        ArrayList<Move> allowedMoves = new ArrayList<>();
        int[] lineCountArray = getLineCountArray();
        for (int x = 0; x < width; x++) {
            addOneStepVerticalMovesStartingOnLine(x, lineCountArray, allowedMoves);
        }
        return allowedMoves;
    }

    /**
     * Token count per line, indexed by x, shared by the move generators.
     */
    private int[] getLineCountArray() {
        int[] lineCountArray = new int[width];
        for (int x = 0; x < width; x++) {
            int count = 0;
            for (int y = 0; y < width; y++) {
                Field field = getField(x, y);
                if (field.hasToken()) {
                    count++;
                }
            }
            lineCountArray[x] = count;
        }
        return lineCountArray;
    }

    /**
     * Pairs each token with the next token further along the line, skipping empty fields, and
     * tries the move in both directions.
     */
    private void addHorizontalMovesOfLine(int x, int[] rowCountArray, List<Move> allowedMoves) {
        // A line with fewer than two tokens has no pair.
        if (rowCountArray[x] > 1) {
            for (int y = 0; y < width; y++) {
                if (getField(x, y).hasToken()) {
                    int tempY = y;
                    // Advances at least once, so the partner lies after y. It stops at width if no
                    // token follows, and moveAllowed then rejects both moves.
                    do {
                        tempY++;
                    } while (tempY < width && !getField(x, tempY).hasToken());
                    Move move1 = new Move();
                    move1.setFrom(x, y);
                    move1.setTo(x, tempY);
                    if (moveAllowed(move1)) {
                        allowedMoves.add(move1);
                    }
                    Move move2 = new Move();
                    move2.setFrom(x, tempY);
                    move2.setTo(x, y);
                    if (moveAllowed(move2)) {
                        allowedMoves.add(move2);
                    }

                }
            }
        }
    }

    /**
     * Tries moves from the first and last field of line x to the same edge of lines x - 1 and x +
     * 1. moveAllowed drops those that fall off the board or land on empty fields.
     */
    private void addOneStepVerticalMovesStartingOnLine(int x, int[] rowCountArray, List<Move> allowedMoves) {
        int count = rowCountArray[x];
        if (count == 0) {
            return;
        }
        Move move1 = new Move();
        move1.setFrom(x, 0);
        move1.setTo(x - 1, 0);
        if (moveAllowed(move1)) {
            allowedMoves.add(move1);
        }
        Move move2 = new Move();
        move2.setFrom(x, 0);
        move2.setTo(x + 1, 0);
        if (moveAllowed(move2)) {
            allowedMoves.add(move2);
        }
        Move move3 = new Move();
        move3.setFrom(x, width - 1);
        move3.setTo(x - 1, width - 1);
        if (moveAllowed(move3)) {
            allowedMoves.add(move3);
        }
        Move move4 = new Move();
        move4.setFrom(x, width - 1);
        move4.setTo(x + 1, width - 1);
        if (moveAllowed(move4)) {
            allowedMoves.add(move4);
        }
        // Cross-edge moves link the first field of one line with the last field of a neighbouring
        // line. They are tried only when line x holds a single token, and each accepted move is
        // added together with its reverse.
        if (x > 0) {
            int leftColCount = rowCountArray[x - 1];
            if (count == 1 && leftColCount >= 1) {
                Move move5 = new Move();
                move5.setFrom(x, 0);
                move5.setTo(x - 1, width - 1);
                if (moveAllowed(move5)) {
                    allowedMoves.add(move5);
                    allowedMoves.add(move5.createInvertedCopy());
                }
                Move move6 = new Move();
                move6.setFrom(x, width - 1);
                move6.setTo(x - 1, 0);
                if (moveAllowed(move6)) {
                    allowedMoves.add(move6);
                    allowedMoves.add(move6.createInvertedCopy());
                }
            }
        }
        if (x < rowCountArray.length - 1) {
            int rightColCount = rowCountArray[x + 1];
            if (count == 1 && rightColCount >= 1) {
                Move move7 = new Move();
                move7.setFrom(x, 0);
                move7.setTo(x + 1, width - 1);
                if (moveAllowed(move7)) {
                    allowedMoves.add(move7);
                    allowedMoves.add(move7.createInvertedCopy());
                }
                Move move8 = new Move();
                move8.setFrom(x, width - 1);
                move8.setTo(x + 1, 0);
                if (moveAllowed(move8)) {
                    allowedMoves.add(move8);
                    allowedMoves.add(move8.createInvertedCopy());
                }
            }
        }
    }

    /**
     * Like the one-step edge moves, but reaching lines two away; the line jumped over must hold at
     * most one token.
     */
    private void addTwoStepVerticalMovesStartingOnLine(int x, int[] rowCountArray, List<Move> allowedMoves) {
        int count = rowCountArray[x];
        if (count == 0) {
            return;
        }
        // to the left
        int toX = x - 2;
        if (toX >= 0) {
            // at most one token in between
            if (rowCountArray[x - 1] <= 1) {
                // top edge
                Move move1 = new Move();
                move1.setFrom(x, 0);
                move1.setTo(toX, 0);
                if (moveAllowed(move1)) {
                    allowedMoves.add(move1);
                }
                // bottom edge
                Move move2 = new Move();
                move2.setFrom(x, width - 1);
                move2.setTo(toX, width - 1);
                if (moveAllowed(move2)) {
                    allowedMoves.add(move2);
                }
                // cross edge, just one
                if (count == 1) {
                    Move move5 = new Move();
                    move5.setFrom(x, 0);
                    move5.setTo(toX, width - 1);
                    if (moveAllowed(move5)) {
                        allowedMoves.add(move5);
                        allowedMoves.add(move5.createInvertedCopy());
                    }
                    Move move6 = new Move();
                    move6.setFrom(x, width - 1);
                    move6.setTo(toX, 0);
                    if (moveAllowed(move6)) {
                        allowedMoves.add(move6);
                        allowedMoves.add(move6.createInvertedCopy());
                    }

                }

            }
        }

        // to the right
        toX = x + 2;
        if (toX < width) {
            if (rowCountArray[x + 1] <= 1) {
                // top edge
                Move move1 = new Move();
                move1.setFrom(x, 0);
                move1.setTo(toX, 0);
                if (moveAllowed(move1)) {
                    allowedMoves.add(move1);
                }
                // bottom edge
                Move move2 = new Move();
                move2.setFrom(x, width - 1);
                move2.setTo(toX, width - 1);
                if (moveAllowed(move2)) {
                    allowedMoves.add(move2);
                }
                // cross edge, just one
                if (count == 1) {
                    Move move7 = new Move();
                    move7.setFrom(x, 0);
                    move7.setTo(toX, width - 1);
                    if (moveAllowed(move7)) {
                        allowedMoves.add(move7);
                        allowedMoves.add(move7.createInvertedCopy());
                    }
                    Move move8 = new Move();
                    move8.setFrom(x, width - 1);
                    move8.setTo(toX, 0);
                    if (moveAllowed(move8)) {
                        allowedMoves.add(move8);
                        allowedMoves.add(move8.createInvertedCopy());
                    }
                }
            }
        }
    }

    /**
     * True when getAllowedMoves finds at least one move.
     */
    public boolean anyMoveLeft() {
        return !getAllowedMoves().isEmpty();
    }

    /**
     * Rewrites each move in place and returns the same list.
     */
    public List<Move> adjustMovesForDisplay(List<Move> moves) {
        for (Move m : moves) {
            adjustMoveForDisplay(m);
        }
        return moves;
    }

    /**
     * A cross-edge move becomes a move within line fromX when that line has one token. Otherwise
     * it becomes a move within line toX, from toY to the old fromY. For example, with width 4,
     * (2,0)->(1,3) becomes (2,0)->(2,3) in the first case or (1,3)->(1,0) in the second.
     */
    public Move adjustMoveForDisplay(Move m) {
        if (m.getFromX() != m.getToX() && m.getFromY() != m.getToY()) {
            int xOfNonSlidingToken = m.getFromX();
            if (getNumberOfTokensOnLine(xOfNonSlidingToken) == 1) {
                m.setTo(xOfNonSlidingToken, m.getToY());
            } else {
                int tempY = m.getToY();
                int tempX = m.getFromY();
                m.setFrom(m.getToX(), tempY);
                m.setTo(m.getToX(), tempX);
            }
        } else {
            // A move along an edge across two lines, over an occupied middle field, becomes a move
            // in the middle line from that field to the opposite edge. For example, with width 4,
            // (0,0)->(2,0) with (1,0) occupied becomes (1,0)->(1,3). setFrom runs first, so
            // getFromX already returns the middle line.
            if (Math.abs(m.getFromX() - m.getToX()) == 2 && m.getFromY() == m.getToY()) {
                // double moves
                if (getField((m.getFromX() + m.getToX()) / 2, m.getFromY()).hasToken()) {
                    m.setFrom((m.getFromX() + m.getToX()) / 2, m.getFromY());
                    m.setTo(m.getFromX(), width - 1 - m.getFromY());
                }
            }
        }
        return m;
    }

    /**
     * Same count as one entry of getLineCountArray, computed for a single line.
     */
    private int getNumberOfTokensOnLine(int x) {
        int count = 0;
        for (int y = 0; y < width; y++) {
            Field field = getField(x, y);
            if (field.hasToken()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rejects any coordinate outside 0..width-1 and any end with a null token. Because && binds
     * tighter than ||, tokens match when their colors are equal, or when both type and size are
     * equal.
     */
    private boolean moveAllowed(Move m) {
        if (m.getFromX() < 0 || m.getFromX() >= width ||
                m.getToX() < 0 || m.getToX() >= width ||
                m.getFromY() < 0 || m.getFromY() >= width ||
                m.getToY() < 0 || m.getToY() >= width) {
            return false;
        }
        Token fromToken = getFromField(m).getToken();
        Token toToken = getToField(m).getToken();
        if (fromToken == null || toToken == null) {
            return false;
        } else if (fromToken.getColor().equals(toToken.getColor()) ||
                fromToken.getType().equals(toToken.getType()) &&
                        fromToken.getSize().equals(toToken.getSize())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mutable from/to coordinate pair in (line, position) terms; adjustMoveForDisplay relies on
     * changing it in place.
     */
    public static class Move {
        private int fromX;
        private int fromY;
        private int toX;
        private int toY;

        public void setFrom(int x, int y) {
            this.fromX = x;
            this.fromY = y;
        }

        public void setTo(int x, int y) {
            this.toX = x;
            this.toY = y;
        }

        public int getFromX() {
            return fromX;
        }

        public int getFromY() {
            return fromY;
        }

        public int getToX() {
            return toX;
        }

        public int getToY() {
            return toY;
        }

        /**
         * Returns a new Move with the ends swapped, leaving this one unchanged.
         */
        public Move createInvertedCopy() {
            Move copy = new Move();
            copy.setFrom(this.getToX(), this.getToY());
            copy.setTo(this.getFromX(), this.getFromY());
            return copy;
        }
    }
}
