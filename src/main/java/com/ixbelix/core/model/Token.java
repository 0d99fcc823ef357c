/*
 * An immutable piece described by color, type and size. Equality and hashing use all three, so
 * separate objects with the same values are interchangeable, and copy yields an equal token.
 * canEat decides whether a move may land on an occupied field.
 */
package com.ixbelix.core.model;

public class Token  {
    private final Color color;
    private final Type type;
    private final Size size;

    public Token(Color color, Type type, Size size) {
        this.color = color;
        this.type = type;
        this.size = size;
    }

    public static Token copy(Token f) {
        return new Token(f.getColor(), f.getType(), f.getSize());
    }

    public Type getType() {
        return type;
    }

    public Size getSize() {
        return size;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Token token = (Token) o;

        if (color != token.color) return false;
        if (size != token.size) return false;
        //noinspection RedundantIfStatement
        if (type != token.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }

    /**
     * Allowed when the colors match, or when both size and type match whatever the color. Example:
     * a Big Red Ring may eat a Big Green Ring or any Red token, but not a Small Green Ring.
     */
    public boolean canEat(Token targetToken) {
        if(this.getColor() == targetToken.getColor())
            return true;

        //noinspection RedundantIfStatement
        if(this.getSize() == targetToken.getSize() && this.getType() == targetToken.getType())
            return true;

        return false;
    }

    public enum Color {Red, Green, Blue, Violet, Yellow, Orange}

    public enum Type {Circle, Ring}

    public enum Size {
        Big(0.9f),
        Medium(0.6f),
        Small(0.4f);

        /**
         * Relative scale per size: 0.9 for Big, 0.6 for Medium, 0.4 for Small.
         */
        private final float factor;

        Size(float f) {
            factor = f;
        }

        public float getFactor() {
            return factor;
        }
    }

}
