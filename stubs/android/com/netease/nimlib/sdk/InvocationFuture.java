/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk;

/** Outcome of a call, decided when the call was made; the callback runs on the main thread. */
public class InvocationFuture<T> {
    private final int code;
    private final T result;

    InvocationFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        NimCore.post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
