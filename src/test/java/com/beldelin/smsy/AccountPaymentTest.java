/*
 * Drives the game's account and payment calls on the "beldelin" channel against a freshly created
 * MainActivity and checks what reaches Unity. Each test starts from the state that start()
 * rebuilds. Payment outcomes are switched through static paid flags on the payment classes. Each
 * flag is set inside try and cleared in finally, because a flag left set would make purchases in
 * later tests succeed.
 */
package com.beldelin.smsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinOrderListUtil;
import com.beldelin.platform.android.common.BeldelinActivity;
import com.beldelin.start.AppStart;
import com.onestore.iap.api.PurchaseClient;
import com.umf.pay.plugin.UmfPayment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game's account and payment calls on the own channel, through MyKlProxy and the platform. */
@RunWith(RobolectricTestRunner.class)
public class AccountPaymentTest extends AppTest {
    private MainActivity main;

    @Before
    public void start() {
        // channel reruns the application's onCreate with this channel's meta-data, and clearing
        // the static user stops a login from an earlier test from carrying over.
        channel("beldelin");
        com.beldelin.platform.android.Beldelin.setUser(null);
        clearUnity();
        main = startMain().get();
    }

    private JSONObject login() throws Exception {
        main.Login();
        idle();
        // Parses the newest OnLoginSuccess payload, so a login that sent nothing fails the test
        // right here.
        return new JSONObject(last("OnLoginSuccess"));
    }

    @Test
    public void initLoginCheckLogoutAndRelogin() throws Exception {
        assertEquals("0", last("OnSDKInitComplete"));
        clearUnity();
        // clearUnity just before this call proves that a second initSDk reports completion again.
        main.initSDk();
        assertEquals("0", last("OnSDKInitComplete"));

        JSONObject user = login();
        // CheckUid is true only for the uid that logged in, and it turns false after LogOut.
        assertTrue(main.CheckUid(user.getString("uid")));
        assertFalse(main.CheckUid("someone-else"));

        main.LogOut();
        idle();
        assertEquals("logout", last("OnLogout"));
        assertFalse(main.CheckUid(user.getString("uid")));

        clearUnity();
        main.Relogin();
        idle();
        assertEquals(user.getString("uid"), new JSONObject(last("OnLoginSuccess")).getString("uid"));
    }

    @Test
    public void loginFailureAndCancelReachUnity() {
        // Calls the login listener directly. Code -101 reaches Unity as the message alone, and any
        // other code is sent as code|message, so -3 with "bad" gives "-3|bad".
        main.klProxy.loginlistener.onComplete(-101, "cancel");
        assertEquals("cancel", last("OnLoginFailed"));
        main.klProxy.loginlistener.onComplete(-3, "bad");
        assertEquals("-3|bad", last("OnLoginFailed"));
    }

    @Test
    public void settersAreReadBackAndUsedByLoginAndPurchase() throws Exception {
        main.SetProductArea("kr");
        main.setkunlunLocation("KR");
        main.SetBeldelinServerId("12");
        assertEquals("kr", main.GetProductArea());
        assertEquals("KR", main.getkunlunLocation());
        // The server id is read back from the platform's static, not from MainActivity.
        assertEquals("12", com.beldelin.platform.android.Beldelin.getServerId());
        JSONObject user = login();
        assertEquals("kr", user.getString("area"));
        assertEquals("KR", user.getString("location"));
        assertEquals("127.0.0.1", main.GetDnsIp("localhost"));
        // A host under the reserved .invalid domain never resolves, and GetDnsIp then returns an
        // empty string instead of throwing.
        assertEquals("", main.GetDnsIp("no-such-host.invalid"));
    }

    @Test
    public void ownBillingIsUnpaidUntilATestPays() throws Exception {
        login();
        main.doPay("gold", 600, "ext1", 10);
        idle();
        // With no paid flag set, the own billing leaves the order unpaid and reports -1.
        assertEquals("-1", last("paycallbackFail"));
        BeldelinProxy.ownBillingPaid = true;
        try {
            // The six-argument doPay passes an empty payment type and still ends in the own
            // billing. The success payload echoes the product, amount and ext, and it adds a
            // non-empty order id.
            main.doPay("gold", "金币", "", 600, "ext2", 10);
            idle();
            JSONObject data = new JSONObject(last("paycallback"));
            assertEquals("gold", data.getString("product_id"));
            assertEquals(600, data.getInt("amount"));
            assertEquals("ext2", data.getString("ext"));
            assertFalse(data.getString("order_id").isEmpty());
        } finally {
            BeldelinProxy.ownBillingPaid = false;
        }
    }

    @Test
    public void purchaseBeforeLoginFails() {
        main.doPay("gold", 600, "ext", 10);
        idle();
        // Paying while no user is logged in is refused with -3.
        assertEquals("-3", last("paycallbackFail"));
    }

    @Test
    public void onestorePurchaseAndConsume() throws Exception {
        // The public key has to be in the meta-data before channel reruns onCreate and a new
        // MainActivity starts, so that the "onestore" payment type is set up with it. While
        // unpaid, this type reports -7.
        AppStart.appMeta(app()).putString("onestore.publickey", "key");
        channel("beldelin");
        main = startMain().get();
        login();
        main.doPay("gem1", "宝石", "onestore", 1200, "e", 1);
        idle();
        assertEquals("-7", last("paycallbackFail"));

        PurchaseClient.paid = true;
        try {
            main.doPay("gem1", "宝石", "onestore", 1200, "e", 1);
            // A paid purchase finishes over several posted steps, so idle is repeated up to 50
            // times until a paycallback arrives.
            for (int i = 0; i < 50 && last("paycallback") == null; i++) idle();
            assertEquals("gem1", new JSONObject(last("paycallback")).getString("product_id"));
            assertEquals("gem1", BeldelinOrderListUtil.getInstance(main).purchases.get(0).getString("goods_id"));
            final java.util.List<Object> left = new java.util.ArrayList<>();
            // A query made afterwards must return no purchases, which shows that the bought item
            // was consumed. The check right after the call expects the listener to have run before
            // queryPurchasesAsync returns.
            new PurchaseClient(main, "key").queryPurchasesAsync(5, "inapp", new PurchaseClient.QueryPurchaseListener() {
                public void onSuccess(java.util.List<com.onestore.iap.api.PurchaseData> list, String type) { left.addAll(list); }
                public void onError(com.onestore.iap.api.IapResult r) { }
                public void onErrorRemoteException() { }
                public void onErrorSecurityException() { }
                public void onErrorNeedUpdateException() { }
            });
            assertTrue("consumed", left.isEmpty());
        } finally {
            PurchaseClient.paid = false;
        }
    }

    @Test
    public void umfPurchaseRunsThroughItsControl() throws Exception {
        login();
        main.doPay("vip", "月卡", "umf", 3000, "e", 1);
        idle();
        // The umf payment opens BeldelinActivity, and startNext builds it from the intent that was
        // started. While unpaid, that activity finishes and reports 999.
        ActivityController<BeldelinActivity> host = startNext(main, BeldelinActivity.class);
        idle();
        assertTrue(host.get().isFinishing());
        assertEquals("999", last("paycallbackFail"));

        UmfPayment.paid = true;
        try {
            main.doPay("vip", "月卡", "umf", 3000, "e", 1);
            idle();
            startNext(main, BeldelinActivity.class);
            idle();
            assertEquals("vip", new JSONObject(last("paycallback")).getString("product_id"));
        } finally {
            UmfPayment.paid = false;
        }
    }

    @Test
    public void twitterAppLogin() throws Exception {
        AppStart.appMeta(app()).putString("Beldelin.Twitter.CONSUMER_KEY", "ck");
        AppStart.appMeta(app()).putString("Beldelin.Twitter.CONSUMER_SECRET", "cs");
        // A package installed under the Twitter app's name makes the login take the app path. The
        // consumer key and secret must be in the meta-data before channel reruns onCreate.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app().getPackageManager()).installPackage(twitter);
        channel("beldelin");
        clearUnity();
        main = startMain().get();
        main.SetLoginType("twitter");
        main.Login();
        // The app login completes asynchronously, so idle is polled up to 50 rounds.
        for (int i = 0; i < 50 && last("OnLoginSuccess") == null; i++) idle();
        assertNotNull(com.twitter.sdk.android.core.TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertEquals("twitter", new JSONObject(last("OnLoginSuccess")).getString("channel"));
    }

    @Test
    public void quitDialogConfirmFinishesAndCancelKeepsTheGame() {
        main.Quit("退出", "确定退出？", "退出");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves the game running; the positive button finishes MainActivity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.Quit("退出", "确定退出？", "退出");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void roleSubmitWithBadJsonIsOnlyLogged() {
        main.SubmitRoleInfo("p", "not json");
        // Text that is not JSON leaves roleinfo_data null and throws nothing out of
        // SubmitRoleInfo.
        assertNull(main.klProxy.roleinfo_data);
        main.SubmitRoleInfo("p", "{\"submitType\":\"createRole\",\"roleId\":\"r1\"}");
        assertEquals("r1", BeldelinProxy.getInstance().roleInfo.getString("roleId"));
    }
}
