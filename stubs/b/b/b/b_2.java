package b.b.b;

import io.reactivex.disposables.Disposable;

/**
 * Stand-in, under the name the app calls, for a minified reactive library's subscription handle:
 * it holds rxjava 2's Disposable.
 */
public final class b_2 {

    private final Disposable disposable;

    public b_2(Disposable disposable) {
        this.disposable = disposable;
    }
}
