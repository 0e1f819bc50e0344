/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the answer of a list or history load.
 */
package io.rong.imkit.fragment;

public interface IHistoryDataResultCallback<T> {

    void onResult(T data);

    void onError();
}
