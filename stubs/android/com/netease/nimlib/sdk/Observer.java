/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
