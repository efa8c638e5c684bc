package b.b;

import b.b.d.e;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/**
 * Stand-in, under the name the app calls, for a minified reactive library's observable: one value
 * that passes through mappers and reaches a d_2 observer. The work is handed on to rxjava 2's
 * Observable. Each value travels boxed in a one-element array, so that a mapper may hand on null,
 * which the app's observers expect to receive.
 */
public final class b_2<T> {

    private final Observable<Object[]> source;

    private b_2(Observable<Object[]> source) {
        this.source = source;
    }

    /** Observable.just */
    public static <T> b_2<T> a(T value) {
        return new b_2<>(Observable.just(new Object[]{value}));
    }

    /** Observable.map */
    @SuppressWarnings("unchecked")
    public <R> b_2<R> a(final e<? super T, ? extends R> mapper) {
        return new b_2<>(source.map(box -> new Object[]{mapper.a((T) box[0])}));
    }

    /** Observable.subscribeOn */
    public b_2<T> b(Scheduler scheduler) {
        return new b_2<>(source.subscribeOn(scheduler));
    }

    /** Observable.observeOn */
    public b_2<T> a(Scheduler scheduler) {
        return new b_2<>(source.observeOn(scheduler));
    }

    /** Observable.subscribe */
    public void a(final d_2 observer) {
        source.subscribe(new Observer<Object[]>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                observer.a(new b.b.b.b_2(disposable));
            }

            @Override
            public void onNext(Object[] box) {
                observer.a_(box[0]);
            }

            @Override
            public void onError(Throwable throwable) {
                observer.a(throwable);
            }

            @Override
            public void onComplete() {
                observer.f_();
            }
        });
    }
}
