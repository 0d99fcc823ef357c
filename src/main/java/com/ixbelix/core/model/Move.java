/*
 * Records a token together with the field it left and the field it reached; getBoardDiff may pass
 * null for the latter.
 */
package com.ixbelix.core.model;

public class Move {
    private Field to;
    private Field from;
    private Token token;

    public Move(Token token, Field from, Field to) {
        this.token = token;
        this.from = from;
        this.to = to;
    }

    public Token getToken() {
        return token;
    }

    public Field getFrom() {
        return from;
    }

    public Field getTo() {
        return to;
    }
}
