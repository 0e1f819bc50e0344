/*
 * Holds one bound view and a list of RxJava disposables for a presenter. bindView sets the view
 * and addSubscription registers work. unBindView clears the view, disposes each registered item
 * and then empties the list, so subscriptions end together with the view. getView returns null
 * once unbound, so callers must check it.
 */
package com.galbedex.base.presenter;

import com.galbedex.base.views.impl.IBaseView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter<V extends IBaseView> {
    private V mView;

    private List<Disposable> disposables = new ArrayList<>();

    public void bindView(V view) {
        mView = view;
    }

    public void unBindView() {
        if (mView != null) {
            mView = null;
        }
        for (Disposable disposable : disposables) {
            if (disposable != null) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    public V getView() {
        return mView;
    }

    public void addSubscription(Disposable disposable) {
        if (!disposables.contains(disposable)) {
            disposables.add(disposable);
        }
    }

    /**
     * Stops tracking the disposable and disposes it even if it was never added; duplicates are
     * already kept out by addSubscription.
     */
    public void unsubscribe(Disposable disposable) {
        if (disposables.contains(disposable)) {
            disposables.remove(disposable);
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public boolean getMemoryCacheData(int page) {
        return false;
    }


}
