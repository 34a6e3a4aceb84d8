/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimCore;

public class AuthService {
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        return NimCore.login(info);
    }

    public void logout() {
        NimCore.logout();
    }
}
