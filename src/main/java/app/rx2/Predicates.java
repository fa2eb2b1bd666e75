/*
 * Shared predicate that passes only a non-null Boolean that is true; null and false both fail.
 */
package app.rx2;

import io.reactivex.functions.Predicate;

public final class Predicates {

    public static final Predicate<Boolean> IS_TRUE = new Predicate<Boolean>() {
        @Override
        public boolean test(Boolean bool) throws Exception {
            return bool != null && bool.booleanValue() == true;
        }
    };
}
