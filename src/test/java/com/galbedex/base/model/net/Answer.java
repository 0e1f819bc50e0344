package com.galbedex.base.model.net;

import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.stub.server.StubServerTesting;

/** The app's default callback, keeping the answer (or error) a request ends with. */
class Answer<T> extends ResultUICallback<T> {
    volatile T value;
    volatile Throwable error;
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

    Answer<T> await() throws Exception {
        StubServerTesting.idleUntil(() -> done);
        return this;
    }
}
