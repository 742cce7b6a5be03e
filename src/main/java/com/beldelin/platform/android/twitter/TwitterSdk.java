/*
 * Runs Twitter sign-in for the Beldelin platform through one shared instance. On creation it reads
 * a consumer key and secret from the proxy metadata and, when the Twitter SDK is present,
 * initializes it, recording success in isInit. login wraps the caller's listener, then picks app
 * login through TwitterAuthClient or a web login dialog. App login finishes only after the host
 * activity forwards its results to onActivityResult. The session token is then posted to
 * Beldelin.thirdPartyLogin on a background thread, and the wrapped listener passes the outcome on.
 */
package com.beldelin.platform.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.beldelin.platform.android.BeldeLinLoginDialog;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinConf;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinLang;
import com.beldelin.platform.android.BeldelinLoginAppDialog;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.List;

public class TwitterSdk {
    private final static String TAG = "beldelin.TwitterSdk";

    /**
     * Created by the first getInstance call, and only that call's context is used for
     * initialization; later context arguments are ignored.
     */
    private static TwitterSdk instance;
    private Beldelin.LoginListener mLoginListener;
    private TwitterAuthClient mAuthClient;
    /**
     * Set from the active session when app authorization succeeds, and read by doBeldelinLogin for
     * the token and secret.
     */
    private TwitterSession mSession;
    /**
     * Holds the entity of the latest successful login whose user status was 8 or 9.
     */
    private BeldelinEntity mBeldelinEntity;

    /**
     * True only after Twitter.initialize has run. When it is false, isAppExist returns false,
     * which forces web login, and logout and onActivityResult do nothing.
     */
    private boolean isInit = false;

    private TwitterSdk(Context context) {
        onCreate(context);
    }

    public static TwitterSdk getInstance(Context context) {
        if (instance == null) {
            instance = new TwitterSdk(context);
        }
        return instance;
    }

    /**
     * Returns early with isInit false when either metadata value is null or empty, since
     * TextUtils.isEmpty treats null as empty. If both are set but Beldelin.hasTwitterSdk() is
     * false, initialization is skipped and isInit stays false.
     */
    private void onCreate(Context context) {
        Bundle meta = BeldelinProxy.getInstance().getMetaData();
        //init twitter Sdk
        String consumerKey = meta
                .getString("Beldelin.Twitter.CONSUMER_KEY");
        if (TextUtils.isEmpty(consumerKey)) {
            BeldelinUtil.logd(TAG, "Beldelin.Twitter.CONSUMER_KEY is null");
            isInit = false;
            return;
        }
        String consumerSecret = meta
                .getString("Beldelin.Twitter.CONSUMER_SECRET");
        if (TextUtils.isEmpty(consumerSecret)) {
            BeldelinUtil.logd(TAG, "Beldelin.Twitter.CONSUMER_SECRET is null");
            isInit = false;
            return;
        }

        if (Beldelin.hasTwitterSdk()) {
            TwitterConfig config = new TwitterConfig.Builder(context)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                    .debug(Beldelin.isDebug())
                    .build();
            Twitter.initialize(config);
            isInit = true;
        }

    }

    public void login(final Activity activity, final Beldelin.LoginListener loginListener) {
        // A successful result with user status 8 or 9 is kept in mBeldelinEntity and leads to the
        // notice dialog, which is given the caller's listener; every other result goes straight to
        // the caller.
        Beldelin.LoginListener listener = mLoginListener = new Beldelin.LoginListener() {
            @Override
            public void onComplete(int resultCode, String msg, BeldelinEntity info) {
                if (info != null) {
                    BeldelinUtil.logd(TAG, "user_status " + info.getUserStatus());
                }
                if (resultCode == 0 && (8 == info.getUserStatus() || 9 == info.getUserStatus())) {
                    mBeldelinEntity = info;
                    showNotice(activity, loginListener);
                } else {
                    loginListener.onComplete(resultCode, msg, info);
                }
            }
        };

        // App login needs the SDK, and isAppExist also requires isInit and the installed Twitter
        // package. For example, with valid credentials but no Twitter app installed, the web
        // dialog is used.
        if (Beldelin.hasTwitterSdk() && isAppExist(activity)) {
            doAppLogin(activity, listener);
        } else {
            doWebLogin(activity, listener);
        }
    }

    /**
     * Builds the dialog on the activity's UI thread so this method can be called from any thread.
     * The dialog opens on page 12 with the notice flag set and cannot be dismissed with back, and
     * it reports to the caller's own listener.
     */
    private void showNotice(final Activity activity, final Beldelin.LoginListener loginListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BeldelinLoginAppDialog notice = new BeldelinLoginAppDialog(activity, loginListener);
                notice.setShowPage(12);
                notice.isShowNotice = true;
                notice.setCancelable(false);
                notice.show();
                notice.showLoginNotice();
            }
        });
    }

    private void doAppLogin(final Activity activity, final Beldelin.LoginListener loginListener) {
        TwitterAuthClient authClient = getTwitterAuthClient();
        // Any authorization still pending on the shared client is cancelled before a new one
        // starts.
        authClient.cancelAuthorize();
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The token is read from the session manager's active session; doBeldelinLogin
                // depends on mSession being set here.
                mSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
                doBeldelinLogin(activity, loginListener);
            }

            @Override
            public void failure(TwitterException e) {
                // Failure reaches the listener as code -1 with the exception message and no
                // entity.
                loginListener.onComplete(-1, e.getMessage(), null);
            }
        });

    }

    /**
     * The URL is the configured Twitter web login URL with "&pid=" and the product id added
     * through s(). An exception while building the URL or posting the dialog is reported as code
     * -2. Errors inside the posted runnable are not caught here.
     */
    private void doWebLogin(final Activity activity, final Beldelin.LoginListener loginListener) {
        try {
            final String url = BeldelinConf.getConf()
                    .twitterWebLoginUrl()
                    .s("&pid=" + Beldelin.getProductId());
            BeldelinUtil.logd(TAG, url);
            BeldelinToastUtil.handler.post(new Runnable() {
                public void run() {
                    new BeldeLinLoginDialog(activity, url).showLogin(loginListener);
                }
            });
        } catch (Exception e) {
            loginListener.onComplete(-2, "start WebLogin failed", null);
            BeldelinUtil.logd(TAG, "start WebLogin failed");
        }
    }


    /**
     * Returns false without scanning when initialization failed. Otherwise it lists every
     * installed package with flags 0, logging each name, and looks for the exact package name
     * com.twitter.android.
     */
    private boolean isAppExist(Context context) {
        if (!isInit){
            BeldelinUtil.logd(TAG, "Twitter core is not initialized,please check CONSUMER_KEY and CONSUMER_SECRET");
            return isInit;
        }

        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        List<String> apkName = new ArrayList<String>();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                String pack = infos.get(i).packageName;
                BeldelinUtil.logd(TAG, pack);
                apkName.add(pack);
            }
        }

        boolean isApk = apkName.contains("com.twitter.android");
        if (!isApk) {
            BeldelinUtil.logd(TAG, "Twitter client is not installed");
        }
        return isApk;
    }

    /**
     * Requires mSession to be set by a successful app authorization. The progress dialog stays up
     * until thirdPartyLogin calls back, and that callback hides it before forwarding code, message
     * and entity unchanged.
     */
    private void doBeldelinLogin(final Context context, final Beldelin.LoginListener loginListener) {
        BeldelinToastUtil.showProgressDialog(context, "", BeldelinLang.getInstance().loading());
        new Thread() {
            @Override
            public void run() {
                List<String> extra = new ArrayList<String>();
                // Each entry is a key and a value joined by a quote, colon and quote, in the form
                // BeldelinUtil.listToJson takes.
                extra.add("oauth_consumer_key\":\"" + Twitter.getInstance().getTwitterAuthConfig().getConsumerKey());
                extra.add("oauth_token\":\"" + mSession.getAuthToken().token);
                extra.add("oauth_token_secret\":\"" + mSession.getAuthToken().secret);
                // Builds a JSON object from the consumer key, the session token and the token
                // secret, and sends it under the provider name "twitter".
                String sdk_extra = BeldelinUtil.listToJson(extra);
                Beldelin.thirdPartyLogin(context, sdk_extra, "twitter", Beldelin.isDebug(), new Beldelin.RegistListener() {
                    @Override
                    public void onComplete(int code, String msg, BeldelinEntity info) {
                        BeldelinToastUtil.hideProgressDialog();
                        loginListener.onComplete(code, msg, info);
                    }
                });
            }
        }.start();
    }

    /**
     * Only cancels a pending authorization through the auth client, and only when the SDK is
     * present and initialization succeeded.
     */
    public void logout(Context context) {
        if (Beldelin.hasTwitterSdk() && isInit) {
            getTwitterAuthClient().cancelAuthorize();
        }
    }

    /**
     * Double-checked lazy creation under the class lock. If the constructor throws, the stack
     * trace is printed and null is returned, and the next call tries again.
     */
    TwitterAuthClient getTwitterAuthClient() {
        if (mAuthClient == null) {
            synchronized (TwitterSdk.class) {
                if (mAuthClient == null) {
                    try {
                        mAuthClient = new TwitterAuthClient();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mAuthClient;
    }

    /**
     * The host activity must forward its results here for app login to finish; only results with
     * the auth client's request code are passed on, once Twitter is initialized.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isInit && requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

}
