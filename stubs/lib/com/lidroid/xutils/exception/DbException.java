/*
 * Stand-in for xUtils 2.x DbException: thrown by DbUtils when a row cannot be read or written.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
