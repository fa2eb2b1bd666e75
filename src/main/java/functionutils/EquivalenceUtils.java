/*
 * Provides a null-tolerant equality test, one shared Equivalence that wraps it for any type, and a
 * positive-int argument check.
 */
package functionutils;

import functions.Equivalence;

public final class EquivalenceUtils {

    static final Equivalence<Object, Object> defaultEquivalence = new DefaultEquivalence();

    static final class DefaultEquivalence implements Equivalence<Object, Object> {

        @Override
        public boolean test(Object a, Object b) {
            return equivalent(a, b);
        }
    }

    public static boolean equivalent(Object a, Object b){
        // Two nulls match by identity; a null left side never reaches equals and counts as
        // unequal.
        return a == b || (a != null && a.equals(b));
    }

    @SuppressWarnings("unchecked")
    public static <T> Equivalence<T, T> equivalence(){
        // One instance serves every T, since its test never depends on the element type.
        return (Equivalence<T, T>)defaultEquivalence;
    }

    public static int checkPositive(int n, String name){
        if(n <= 0){
            throw new IllegalArgumentException(name + " > 0 required but it was " + n);
        }
        return n;
    }
}
