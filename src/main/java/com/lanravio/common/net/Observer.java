package com.lanravio.common.net;

import io.reactivex.disposables.Disposable;

/**
 * Callback of a server request: OnSuccess with the parsed response or OnFail with a message,
 * OnDisposable with the handle that cancels the request, OnCompleted when it ends.
 */
public abstract class Observer<T> {

    public Observer() {
    }

    public abstract void OnSuccess(T t);

    public abstract void OnFail(String msg);

    public abstract void OnCompleted();

    public abstract void OnDisposable(Disposable d);
}
