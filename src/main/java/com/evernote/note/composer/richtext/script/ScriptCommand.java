/*
 * Base for queued script commands: subclasses supply script text, and each instance keeps the
 * order fixed at construction.
 */
package com.evernote.note.composer.richtext.script;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ScriptCommand
{
    protected static final AtomicInteger sequence = new AtomicInteger();
    private final int order;

    protected ScriptCommand(int order)
    {
        this.order = order;
    }

    public int getOrder()
    {
        return order;
    }

    abstract String getScript();
}
