/*
 * Two constants, EDIT and ADD, naming the mode a caller works in.
 */
package com.obdezo.clipboard;

public enum EditMode {
    EDIT, ADD;
}
