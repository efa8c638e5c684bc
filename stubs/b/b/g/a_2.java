package b.b.g;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in, under the name the app calls, for a minified reactive library's schedulers: hands on
 * rxjava 2's io scheduler.
 */
public final class a_2 {

    public static Scheduler a() {
        return Schedulers.io();
    }
}
