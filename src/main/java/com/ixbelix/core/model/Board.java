/*
 * Holds a square grid of fields in a flat row-major list, with the leftmost and rightmost columns
 * typed Side and the rest Normal. canMove checks paths and column rules, and performMove applies a
 * move after also checking capture through Token.canEat. Index helpers convert between ids, list
 * positions and solver coordinates. getBoardDiff compares two boards token by token, and copy
 * makes an independent snapshot of the fields for undo history.
 */
package com.ixbelix.core.model;

import com.ixbelix.core.engine.BoardSize;
import com.ixbelix.core.engine.GameFactory;
import com.ixbelix.core.solver.SimpleBoard;
import com.ixbelix.core.solver.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class Board {
    private int width, height;
    private GameFactory.Difficulty difficulty;
    /**
     * Volatile so a Future set on one thread is seen by readers on other threads; transient so
     * serialization skips it.
     */
    private volatile transient Future<Tuple> optimumCount;
    private List<Move> moveHistory = new ArrayList<>();

    /**
     * Row-major order: index = row * width + column. Each field's id starts equal to its index,
     * but setFields may supply other ids.
     */
    private ArrayList<Field> fields = new ArrayList<Field>();

    protected Board(int width, int height, GameFactory.Difficulty difficulty) {
        this.width = width;
        this.height = height;
        this.difficulty = difficulty;

        // Many index formulas below mix width and height and rely on the two being equal.
        if (this.width != this.height) {
            throw new IllegalArgumentException("Only quadratic boards are supported.");
        }

        initializeBoard();
    }

    public Board(BoardSize bs, GameFactory.Difficulty d) {
        this(bs.getWidth(), bs.getHeight(), d);
    }

    /**
     * Fields and tokens are copied one by one, so moves on the copy leave the original untouched.
     * The history is a new list holding the same Move objects, and the optimum-count Future is
     * shared, not recomputed.
     */
    public static Board copy(Board b) {
        ArrayList<Field> fields = new ArrayList<>();

        for (Field field : b.getFields()) {
            fields.add(Field.copy(field));
        }

        Board nb = new Board(b.getWidth(), b.getHeight(), b.getDifficulty());
        nb.setFields(fields);
        nb.moveHistory = new ArrayList<>(b.getMoveHistory());
        nb.setOptimumCount(b.getOptimumCount());

        return nb;
    }

    private void initializeBoard() {

        // Example, width 4: indices 0, 3, 4, 7, 8, 11, 12 and 15 lie in the first or last column
        // and become Side.
        for (int index = 0; index < width * height; index++) {

            if (index % width == 0 || index % width == width - 1) {
                fields.add(new Field(Field.Type.Side, index));
            } else {
                fields.add(new Field(Field.Type.Normal, index));
            }
        }
    }

    /**
     * For each token on this board, checks whether b's field with the same id holds an equal
     * token. If not, it records a Move whose from is that field of b and whose to is b's first
     * field holding an equal token, or null. Tokens present only in b are never reported.
     */
    public List<Move> getBoardDiff(Board b) {
        ArrayList<Move> moves = new ArrayList<>();

        for (Field field : getFields()) {
            if (field.hasToken()) {
                Field expectedField = b.getFieldById(field.getId());
                Token token = field.getToken();

                if (!isTokenIdentical(expectedField, token)) {
                    Field sourceField = b.findFieldByToken(token);

                    if (sourceField != null) {
                        moves.add(new Move(token, expectedField, sourceField));
                    } else {
                        moves.add(new Move(token, expectedField, null));
                    }
                }
            }
        }

        return moves;
    }

    /**
     * An empty field in b counts as a difference.
     */
    private boolean isTokenIdentical(Field expectedField, Token token) {
        return expectedField.hasToken() ? token.equals(expectedField.getToken()) : false;
    }

    /**
     * Returns the first field in list order whose token equals the given one by color, type and
     * size, or null; findFieldByToken behaves the same.
     */
    public Field getFieldByToken(Token token) {
        Field field = null;

        for (Field fieldEntry : fields) {
            if (fieldEntry.hasToken() && fieldEntry.getToken().equals(token)) {
                field = fieldEntry;
                break;
            }
        }

        return field;
    }

    public Field getFieldById(Integer id) {
        Field field = null;

        for (Field fieldEntry : fields) {
            if (fieldEntry.getId().equals(id)) {
                field = fieldEntry;
                break;
            }
        }

        return field;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public GameFactory.Difficulty getDifficulty() {
        return difficulty;
    }

    public Future<Tuple> getOptimumCount() {
        return optimumCount;
    }

    public void setOptimumCount(Future<Tuple> optimumCount) {
        this.optimumCount = optimumCount;
    }

    public ArrayList<Field> getFields() {
        return fields;
    }

    /**
     * Only the size is checked, not ids or types; the list is stored as given, not copied.
     */
    public void setFields(ArrayList<Field> fields) {
        if (fields.size() != width * height) {
            throw new IllegalArgumentException(String.format("Illegal size of fields. The arrays has an expected size of %d.", width * height));
        }

        this.fields = fields;
    }

    public Field findFieldByToken(Token token) {
        Field field = null;
        for (Field fieldEntry : fields) {
            if (fieldEntry.hasToken() && fieldEntry.getToken().equals(token)) {
                field = fieldEntry;
                break;
            }
        }
        return field;
    }

    public int getTokenCount() {

        int tokenCount = 0;

        for (Field field : fields) {
            if (field.hasToken()) {
                tokenCount++;
            }
        }

        return tokenCount;
    }

    /**
     * Refuses a move onto the same list position. When fromField holds a token it applies canMove,
     * and when toField is occupied the mover must be able to eat the occupant, which is then
     * dropped. Returns false with nothing changed if any rule fails. The move is not added to
     * moveHistory here.
     */
    public boolean performMove(Field fromField, Field toField) {
        if (getIndexById(fromField).equals(getIndexById(toField))) {
            return false;
        }

        if (fromField.hasToken()) {
            if (!canMove(fromField, toField)) {
                return false;
            }
        }

        if (toField.hasToken()) {
            if (!fromField.hasToken() || !fromField.getToken().canEat(toField.getToken())) {
                return false;
            }
        }

        toField.setToken(fromField.getToken());
        fromField.removeToken();
        return true;
    }

    /**
     * A move within a row needs every field strictly between the two to be empty; the target
     * itself is left to performMove. A move within a column is allowed only from a Side field, for
     * at most two rows. One row needs the target occupied; two rows need the target occupied and
     * the field between empty. Any other move returns false.
     */
    public boolean canMove(Field fromField, Field toField) {
        int fromIndex = getIndexById(fromField);
        int toIndex = getIndexById(toField);

        int fromX, fromY, toX, toY;
        fromX = fromIndex % width;
        toX = toIndex % width;
        fromY = fromIndex / height;
        toY = toIndex / height;

        if (fromIndex == toIndex) {
            return true;
        }

        int xdiff, ydiff;


        if (fromY == toY) {

            xdiff = toX - fromX;
            if (xdiff < -1) {
                // Example, width 5, from index 9 (column 4) to index 6 (column 1): only indices 8
                // and 7 are tested.
                for (int offset = fromIndex - 1; offset > toIndex; offset--) {
                    if (fields.get(offset).hasToken()) {

                        return false;
                    }
                }
            }

            if (xdiff > 1) {
                for (int offset = fromIndex + 1; offset < toIndex; offset++) {
                    if (fields.get(offset).hasToken()) {
                        return false;
                    }
                }
            }

            return true;
        } else {
            if (fromX == toX) {
                if (fromField.getType() == Field.Type.Normal) {
                    return false;
                }

                ydiff = toY - fromY;
                if (Math.abs(ydiff) > 2) {

                    return false;
                }

                if (ydiff < -1) {
                    // Two rows up, the target must hold a token and the field directly above must
                    // be empty.
                    if (!fields.get(fromIndex - (width * 2)).hasToken() || fields.get(fromIndex - (width * 1)).hasToken()) {
                        return false;
                    }
                }

                if (ydiff > 1) {
                    if (!fields.get(fromIndex + (width * 2)).hasToken() || fields.get(fromIndex + (width * 1)).hasToken()) {
                        return false;
                    }
                }

                if (ydiff == 1) {
                    if (!fields.get(fromIndex + width).hasToken()) {
                        return false;
                    }
                }

                if (ydiff == -1) {
                    if (!fields.get(fromIndex - width).hasToken()) {
                        return false;
                    }
                }

                return true;
            } else {

                return false;
            }
        }
    }

    private boolean targetRowHasToken(int ydiff) {
        return true;
    }

    /**
     * Matches by id, not by object identity, and returns null when no id matches. Both callers
     * unbox the result, so a field not on this board raises NullPointerException.
     */
    private Integer getIndexById(Field fromField) {
        Integer id = fromField.getId();

        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getId().equals(id)) {
                return i;
            }
        }

        return null;
    }

    /**
     * result[y][x] is the field at list index y * width + x: the row y advances and x resets after
     * every width fields.
     */
    public Field[][] getFieldsAsArray() {
        Field[][] returnValue = new Field[getWidth()][getWidth()];

        int x = 0, y = 0;

        for (Field field : fields) {
            if (x != 0 && x % getWidth() == 0) {
                y++;
                x = 0;
            }

            returnValue[y][x] = field;
            x++;
        }

        return returnValue;
    }


    /**
     * The index width * x + y makes x the row and y the column. This is the reverse of the [y][x]
     * naming in getFieldsAsArray; the solver-move helpers below use the same formula.
     */
    private Field getField(int x, int y) {
        return fields.get(width * x + y);
    }

    public Integer getFieldIndex(int x, int y) {
        return width * x + y;
    }

    public Integer getFromFieldIndex(SimpleBoard.Move move) {
        return width * move.getFromX() + move.getFromY();
    }

    public Integer getToFieldIndex(SimpleBoard.Move move) {
        return width * move.getToX() + move.getToY();
    }

    public Field getFromField(SimpleBoard.Move move) {
        return getField(move.getFromX(), move.getFromY());
    }

    public Field getToField(SimpleBoard.Move move) {
        return getField(move.getToX(), move.getToY());
    }

    public List<Move> getMoveHistory() {
        return moveHistory;
    }

    public void addMove(Move move) {
        moveHistory.add(move);
    }
}
