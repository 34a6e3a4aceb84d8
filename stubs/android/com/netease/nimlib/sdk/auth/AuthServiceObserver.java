/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimCore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {
    /** A newly registered observer first hears the current status, then every change. */
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimCore.observeAuthStatus(observer, register);
    }
}
