package com.beldelin.platform.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the platform's web sign-in page (the maker's sign-in service is not part of this
 * project): the page signs the device's guest in at once, with the login URL as part of its token.
 */
public class BeldeLinLoginDialog {
    private final Activity activity;
    private final String url;

    public BeldeLinLoginDialog(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void showLogin(Beldelin.LoginListener listener) {
        Log.i("BeldeLinLoginDialog", "web login " + url);
        String token = Beldelin.guestToken(activity).replace("}", ",\"login_url\":\"" + url + "\"}");
        Beldelin.thirdPartyLogin(activity, token, "twitter", Beldelin.isDebug(), listener::onComplete);
    }
}
