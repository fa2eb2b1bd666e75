package functions;

/** Decides whether two values count as the same. */
public interface Equivalence<A, B> {

    boolean test(A a, B b);
}
