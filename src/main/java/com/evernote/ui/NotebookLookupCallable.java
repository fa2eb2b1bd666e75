/*
 * Runs a notebook lookup by name through the owning loader's account notebook helper. It passes
 * the loader's listener and returns the helper's result untyped.
 */
package com.evernote.ui;

import java.util.concurrent.Callable;

class NotebookLookupCallable implements Callable
{
    final NotebooksPreferenceFragment.NotebookLoader owner;
    final String name;

    NotebookLookupCallable(NotebooksPreferenceFragment.NotebookLoader owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public Object call() throws Exception {
        return owner.account.getNotebookHelper().lookupNotebook(name, owner.listener);
    }
}
