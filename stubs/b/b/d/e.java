package b.b.d;

/**
 * Stand-in, under the name the app calls, for a minified reactive library's mapping function
 * (rxjava 2's Function).
 */
public interface e<T, R> {

    R a(T value) throws Exception;
}
