package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

/** Stand-in for Twitter Kit (a sign-in service, not part of this project): authorize signs in a guest user derived from the device's Android ID at once and makes it the active session. */
public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;

    /** Read when the client is created, so creating one before Twitter.initialize throws. */
    private final String consumerKey = Twitter.getInstance().getTwitterAuthConfig().getConsumerKey();

    public void cancelAuthorize() {
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        long userId = Math.abs((long) (consumerKey + androidId).hashCode());
        TwitterSession session = new TwitterSession(new TwitterAuthToken(userId + "-" + Integer.toHexString(String.valueOf(androidId).hashCode()),
                Integer.toHexString((consumerKey + userId).hashCode())), userId, "guest" + userId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
