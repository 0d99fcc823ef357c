/*
 * Checked exception for a rejected move, with an optional message.
 */
package com.ixbelix.core.exception;

public class IllegalMoveException extends Exception {
    public IllegalMoveException() {}
    public IllegalMoveException(String message){
        super(message);
    }
}
