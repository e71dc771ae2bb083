/*
 * Stand-in for the com.ihengtu XMPP library's LoginManager, which no registry serves. Called
 * members only: whether the XMPP session is logged in.
 */
package com.ihengtu.xmpp.core.manager;

public class LoginManager {
    private static LoginManager instance;
    private volatile LoginStatus status = LoginStatus.unlogin;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginStatus getLoginStatus() {
        return status;
    }

    void setLoginStatus(LoginStatus status) {
        this.status = status;
    }

    public enum LoginStatus {
        unlogin, logined
    }
}
