/*
 * Holds the current UserInfo. getInstance returns one shared holder, created when the nested
 * Holder class is first loaded; logout resets the user to null.
 */
package com.youzan.sdk.user;

import com.youzan.sdk.UserInfo;

public final class SessionHolder {
    private UserInfo currentUser;

    public static SessionHolder getInstance() {
        return Holder.INSTANCE;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    private static class Holder {
        private static final SessionHolder INSTANCE = new SessionHolder();
    }
}
