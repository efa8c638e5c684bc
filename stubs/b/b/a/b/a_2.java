package b.b.a.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Stand-in, under the name the app calls, for a minified reactive library's Android schedulers:
 * hands on rxandroid's main-thread scheduler.
 */
public final class a_2 {

    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
