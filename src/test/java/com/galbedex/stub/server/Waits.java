/*
 * Two callback classes that extend the app's own single-result and list-result UI callbacks, so a
 * test can wait on a request through the same callback path the app uses. Each one passes every
 * event to its superclass first, so the app's own handling still runs, and then records the value
 * or the error. await runs the main looper through StubServerTesting.idleUntil until onError or
 * onComplete has set done.
 */
package com.galbedex.stub.server;

import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;

/** The app's own callbacks, keeping the answer (or error) a request ends with. */
public final class Waits {

    private Waits() {
    }

    public static class One<T> extends ResultUICallback<T> {
        public volatile T value;
        public volatile Throwable error;
        private volatile boolean done;

        @Override
        public void onNext(T t) {
            // The superclass runs first, so the base callback's handling is unchanged and the test
            // only watches the result.
            super.onNext(t);
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            error = e;
            done = true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            done = true;
        }

        /**
         * A value on its own never ends the wait; only onError or onComplete does, and idleUntil
         * throws an AssertionError if neither arrives before its timeout.
         */
        public One<T> await() throws Exception {
            StubServerTesting.idleUntil(() -> done);
            return this;
        }
    }

    public static class List<T> extends ResultListUICallback<T> {
        public volatile T value;
        public volatile Throwable error;
        private volatile boolean done;

        @Override
        public void onNext(T t) {
            super.onNext(t);
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            error = e;
            done = true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            done = true;
        }

        /**
         * Ends the wait the same way as One.await: on onError or onComplete, or with an
         * AssertionError on timeout.
         */
        public List<T> await() throws Exception {
            StubServerTesting.idleUntil(() -> done);
            return this;
        }
    }
}
