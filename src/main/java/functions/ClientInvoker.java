package functions;

/** One call made with a service client and an argument (e.g. a note store and an auth token). */
public interface ClientInvoker<C, A, R> {

    R invoke(C client, A argument) throws Exception;
}
