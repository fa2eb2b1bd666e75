/*
 * Lets callers read an integer operation code from an object; TaskList and TaskRepeatRule
 * implement it.
 */
package com.evernote.task.model;

public interface Operational {
    public int getOperation();

}
