/*
 * A board square with a fixed Type and an id, holding at most one Token; a null token means empty.
 * copy duplicates the token, so the new field can change on its own.
 */
package com.ixbelix.core.model;

public class Field {
    private Type type;
    private Token token;
    private Integer id;

    public Field(Type type, Integer id) {
        super();
        this.type = type;
        this.id = id;
    }

    public static Field copy(Field f) {
        Field nf = new Field(f.getType(), f.getId());

        if (f.getToken() != null) {
            nf.setToken(Token.copy(f.getToken()));
        }

        return nf;
    }

    public Type getType() {
        return type;
    }

    public Token getToken() {
        return token;
    }

    public boolean hasToken() {
        return token != null;
    }

    public void removeToken() {
        setToken(null);
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Equal only when type, id and token all match; the token is compared by value, and two empty
     * fields count as matching. hashCode includes the token, so a Field used as a hash key changes
     * its hash whenever a token is set or removed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Field field = (Field) o;

        if (token != null ? !token.equals(field.token) : field.token != null) return false;
        if (type != field.type) return false;
        //noinspection RedundantIfStatement
        if (!id.equals(field.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (token != null ? token.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    public enum Type {
        Side, Normal
    }
}
