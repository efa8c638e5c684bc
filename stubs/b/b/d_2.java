package b.b;

/**
 * Stand-in, under the name the app calls, for a minified reactive library's observer; b_2 hands
 * it rxjava 2's Observer callbacks.
 */
public interface d_2 {

    /** onComplete */
    void f_();

    /** onNext */
    void a_(Object value);

    /** onSubscribe */
    void a(b.b.b.b_2 disposable);

    /** onError */
    void a(Throwable throwable);
}
