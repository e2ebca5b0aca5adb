/*
 * Base for the history list rows, whose type picks the row layout.
 */
package com.rallalin.clstoeng.history;

public abstract class ListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TRANSACTION = 1;

    abstract public int getType();
}
