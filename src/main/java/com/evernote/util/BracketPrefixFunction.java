/*
 * RxJava function that turns any value into a bracketed prefix, e.g. 5 becomes "[5] ".
 */
package com.evernote.util;

class BracketPrefixFunction implements io.reactivex.functions.Function {
    @Override
    public Object apply(Object o) throws Exception {
        return "[" + o + "] ";
    }
}
