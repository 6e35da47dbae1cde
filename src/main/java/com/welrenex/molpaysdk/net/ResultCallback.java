package com.welrenex.molpaysdk.net;

/**
 * Answer of a gateway request, delivered on the main thread.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFail(T result);
}
