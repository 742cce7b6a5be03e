/*
 * Runs each game-center channel through the platform against SDK classes whose static fields
 * (paid, loginError, initError, realNameError) choose the outcome. Most channel tests go through
 * loginAndPay and then check the channel's own failure code, role submission, server id or exit
 * handling. Every static that a test changes is restored in finally, because the next test would
 * otherwise inherit it. The later tests cover failed init, real-name checks and login errors, and
 * one starts a separate process to check that confirming exit ends it.
 */
package com.beldelin.smsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.gamecenter.jingyou.BeldelinProxyStubImpl4jingyou;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.rocketapi.RocketCn;
import com.jingyougz.sdk.core.openapi.JYSDK;
import com.ld.sdk.LdSdkManger;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.u8.sdk.platform.U8Platform;

import cn.nubia.nbgame.sdk.GameSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Each game-center channel through the platform: login, an unpaid and a paid purchase. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends AppTest {
    private MainActivity main;

    @Before
    public void reset() {
        // The logged-in user and the Unity messages are static, so both are cleared before each
        // test.
        Beldelin.setUser(null);
        clearUnity();
    }

    /**
     * Restarts the app on the channel, expects init code "0", logs in and checks the uid. The
     * first purchase must fail and the second must succeed after setPaid; unset then runs in
     * finally. It returns the channel field of the login payload, which can differ from the
     * channel name: "leidian" logs in as "ld".
     */
    private String loginAndPay(String channel, Runnable setPaid, Runnable unset) throws Exception {
        channel(channel);
        main = startMain().get();
        assertEquals("0", last("OnSDKInitComplete"));
        main.Login();
        idle();
        JSONObject user = new JSONObject(last("OnLoginSuccess"));
        assertTrue(main.CheckUid(user.getString("uid")));
        main.doPay("gold", 650, "ext", 10);
        idle();
        // Only some failure is required here; each test then checks that channel's own code.
        assertNotNull("unpaid", last("paycallbackFail"));
        setPaid.run();
        try {
            main.doPay("gold", 650, "ext", 10);
            idle();
            assertEquals("gold", new JSONObject(last("paycallback")).getString("product_id"));
        } finally {
            unset.run();
        }
        return user.getString("channel");
    }

    @Test
    public void jingyou() throws Exception {
        assertEquals("jingyou", loginAndPay("jingyou", () -> JYSDK.paid = true, () -> JYSDK.paid = false));
        // "paycallbackFail|" is 15 + 1 = 16 characters, so substring(16) leaves just the code.
        // findFirst picks the oldest failure, which is the unpaid purchase made in loginAndPay.
        assertEquals("-1", unity().stream().filter(m -> m.startsWith("paycallbackFail")).findFirst().get().substring(16));
        main.Relogin();
        idle();
        // For this channel, Relogin reports OnLogout with "reLogin".
        assertEquals("reLogin", last("OnLogout"));
        main.SubmitRoleInfo("p", "{\"submitType\":\"upgrade\",\"roleId\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"4\",\"zoneName\":\"z\"}");
        // A submission of type upgrade that carries a level reaches JYSDK's log as a "roleLevel"
        // entry that contains the role id.
        assertTrue(JYSDK.getInstance().logs.stream().anyMatch(l -> l.startsWith("roleLevel") && l.contains("r1")));
        // a role without a level is refused by the adapter and only logged
        main.SubmitRoleInfo("p", "{\"submitType\":\"upgrade\",\"roleId\":\"r2\"}");
        assertTrue(JYSDK.getInstance().logs.stream().noneMatch(l -> l.contains("r2")));
    }

    @Test
    public void jingyouOrderFailsWithoutLogin() {
        channel("jingyou");
        main = startMain().get();
        main.doPay("gold", 600, "ext", 1);
        idle();
        assertEquals("-3", last("paycallbackFail"));
        // The channel name also selects the proxy's stub class.
        assertTrue(BeldelinProxy.getInstance().getStub() instanceof BeldelinProxyStubImpl4jingyou);
    }

    @Test
    public void leidian() throws Exception {
        assertEquals("ld", loginAndPay("leidian", () -> LdSdkManger.paid = true, () -> LdSdkManger.paid = false));
        assertEquals("-2", unity().stream().filter(m -> m.startsWith("paycallbackFail")).findFirst().get().substring(16));
        main.SetBeldelinServerId("7");
        // The server id is set before the enterServer submission, and the first entry LdSdkManger
        // records carries the role id.
        main.SubmitRoleInfo("p", "{\"submitType\":\"enterServer\",\"roleId\":\"r9\",\"roleLevel\":\"3\"}");
        assertTrue(LdSdkManger.getInstance().games.get(0).contains("r9"));
        main.Quit("a", "b", "c");
        idle();
        assertTrue("the channel's own exit view confirmed", main.isFinishing());
    }

    @Test
    public void maowan() throws Exception {
        // The appId must be in the meta-data before loginAndPay's channel reruns onCreate. It is
        // an int, hence putInt through AppStart_meta.
        AppStart_meta("Beldelin.maowan.appId", 1001);
        assertEquals("maowan", loginAndPay("maowan", () -> U8Platform.paid = true, () -> U8Platform.paid = false));
        main.SetBeldelinServerId("12");
        main.SubmitRoleInfo("p", "{\"submitType\":\"createRole\",\"roleId\":\"r3\"}");
        List<String> data = U8Platform.getInstance().extraData;
        // The newest extraData entry, written for the createRole submission, carries "type=2".
        assertTrue(data.get(data.size() - 1).contains("type=2"));
    }

    private void AppStart_meta(String key, int value) {
        com.beldelin.start.AppStart.appMeta(app()).putInt(key, value);
    }

    @Test
    public void maowanRoundsThePriceToWholeUnits() throws Exception {
        AppStart_meta("Beldelin.maowan.appId", 1001);
        channel("maowan");
        main = startMain().get();
        main.Login();
        idle();
        final String[] paid = new String[1];
        U8Platform.paid = true;
        try {
            // Calls the proxy's purchase with a callback instead of going through doPay. The test
            // expects a price of 650 to be shown as 7: 650 / 100 = 6.5, rounded up to whole units.
            BeldelinProxy.getInstance().purchase(main, "gold", 650, 1, "e", (code, msg) -> paid[0] = code + "");
            idle();
        } finally {
            U8Platform.paid = false;
        }
        assertEquals("0", paid[0]);
        // The toast text is passed as the assertion message so that a failure shows it.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" paid 7"));
    }

    @Test
    public void nubia() throws Exception {
        assertEquals("nubia", loginAndPay("nubia", () -> GameSdk.paid = true, () -> GameSdk.paid = false));
        assertEquals("-1", unity().stream().filter(m -> m.startsWith("paycallbackFail")).findFirst().get().substring(16));
        final String[] paid = new String[1];
        GameSdk.paid = true;
        try {
            BeldelinProxy.getInstance().purchase(main, "gold", 650, 1, "e", (code, msg) -> paid[0] = code + ":" + msg);
            idle();
        } finally {
            GameSdk.paid = false;
        }
        // The same 650 reaches this channel as 6.5, with no rounding.
        assertTrue("the amount in yuan", paid[0].startsWith("0:") && paid[0].endsWith(" paid 6.5"));
        String uid = new JSONObject(last("OnLoginSuccess")).getString("uid");
        clearUnity();
        main.Relogin();
        idle();
        // Relogin must bring back the uid that was read before clearUnity.
        assertEquals("the same user again", uid, new JSONObject(last("OnLoginSuccess")).getString("uid"));
    }

    @Test
    public void nvsgames() throws Exception {
        assertEquals("nvsgames", loginAndPay("nvsgames", () -> RocketCn.paid = true, () -> RocketCn.paid = false));
        assertEquals("-2", unity().stream().filter(m -> m.startsWith("paycallbackFail")).findFirst().get().substring(16));
        main.SetBeldelinServerId("9001");
        // The server id is kept in the proxy's channelServerId.
        assertEquals("9001", BeldelinProxy.getInstance().channelServerId);
        main.LogOut();
        idle();
        assertNotNull(last("OnLogout"));
        main.Quit("a", "b", "c");
        idle();
        // This channel has no exit dialog of its own, so the platform's dialog is showing and its
        // exitCallback is set.
        assertTrue("no dialog of its own: ours shows", com.beldelin.platform.android.BeldelinProxy.getInstance().exitCallback != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leidianRealNameStatuses() throws Exception {
        channel("leidian");
        main = startMain().get();
        try {
            // realNameType is static and is read at Login, so it is set before each Login. finally
            // puts back "3" so that later tests do not inherit a status.
            BeldelinUtil.realNameType = "1";
            main.Login();
            idle();
            // With status "1", declining through button2 fails the login with code -102, and no
            // success is sent.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
            idle();
            assertTrue(last("OnLoginFailed").startsWith("-102|"));
            assertNull(last("OnLoginSuccess"));
            // a status the adapter does not name reports nothing and keeps the dialog open
            BeldelinUtil.realNameType = "5";
            main.Login();
            idle();
            Dialog realName = ShadowDialog.getLatestDialog();
            realName.findViewById(android.R.id.button2).performClick();
            idle();
            // The unnamed status leaves the dialog showing after the decline.
            assertTrue(realName.isShowing());
            assertNull(last("OnLoginSuccess"));
            // a minor still logs in after declining
            BeldelinUtil.realNameType = "2";
            main.Login();
            idle();
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
            idle();
            assertNotNull(last("OnLoginSuccess"));
            clearUnity();
            BeldelinUtil.realNameType = "1";
            main.Login();
            idle();
            // With status "1", button1 completes verification in the dialog, and the login then
            // succeeds.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            idle();
            assertNotNull("verified in the dialog", last("OnLoginSuccess"));
        } finally {
            BeldelinUtil.realNameType = "3";
        }
    }

    @Test
    public void nvsgamesInitAndRealNameFailures() throws Exception {
        // initError is read while the app starts, so it is cleared as soon as MainActivity is up;
        // init reports -5.
        RocketCn.initError = new GSDKError(-5, "no network");
        try {
            channel("nvsgames");
            main = startMain().get();
        } finally {
            RocketCn.initError = null;
        }
        assertEquals("-5", last("OnInitFailed"));
        main.Login();
        idle();
        // A login before init has completed fails with code -10.
        assertEquals("-10|初始化未完成", last("OnLoginFailed"));
        // initSDk succeeds now that initError is cleared, and Login works again.
        main.initSDk();
        idle();
        assertEquals("0", last("OnSDKInitComplete"));
        RocketCn.realNameError = new GSDKError(7, "query failed");
        try {
            main.Login();
            idle();
        } finally {
            RocketCn.realNameError = null;
        }
        // The real-name error's code and message are joined into the failure text sent to Unity.
        assertEquals("realNameVerify err::code:7 query failed", last("OnLoginFailed"));
        assertNull(last("OnLoginSuccess"));
    }

    @Test
    public void failedLoginsReachTheGame() throws Exception {
        channel("jingyou");
        main = startMain().get();
        // JYSDK.loginError makes the SDK login fail, and the error reaches the game as -1 with
        // that message.
        JYSDK.loginError = "user cancelled";
        try {
            main.Login();
            idle();
        } finally {
            JYSDK.loginError = null;
        }
        assertEquals("-1|user cancelled", last("OnLoginFailed"));
        // a failed server login is reported, and no real-name dialog opens for it
        BeldelinUtil.realNameType = "1";
        // Beldelin.loginError = 500 makes the server login fail on each listed channel.
        // realNameType "1" would otherwise open the real-name dialog, and passing the channel as
        // the assertion message names the channel that broke.
        Beldelin.loginError = 500;
        try {
            for (String channel : new String[]{"nubia", "leidian", "nvsgames"}) {
                clearUnity();
                channel(channel);
                main = startMain().get();
                main.Login();
                idle();
                assertEquals(channel, "500|login failed", last("OnLoginFailed"));
            }
        } finally {
            BeldelinUtil.realNameType = "3";
            Beldelin.loginError = 0;
        }
    }

    @Test
    public void nubiaExitConfirmEndsTheProcess() throws Exception {
        // Sends three commands to a separate process: open the channel's exit prompt, click
        // button1 to confirm, then ask for GetCpuName.
        String[] run = runStart("Quit a b c\nclick button1\nGetCpuName\n", "--channel", "nubia");
        assertTrue(run[1], run[1].contains("退出游戏？"));
        // The test reads "= " in the output as a printed result. Nothing after the click may carry
        // one, so GetCpuName never ran.
        assertFalse("nothing runs after the confirm", run[1].substring(run[1].indexOf("click button1")).contains("= "));
        // Exit code 0 means the confirmed exit ended the process normally.
        assertEquals("0", run[0]);
    }

    @Test
    public void twitterWebLoginOnTheOwnChannel() throws Exception {
        // No consumer key is in the meta-data and no Twitter app is installed here, so the login
        // takes the web path.
        channel("beldelin");
        main = startMain().get();
        main.SetLoginType("twitter");
        main.Login();
        idle();
        assertEquals("twitter", new JSONObject(last("OnLoginSuccess")).getString("channel"));
        // without the consumer key Twitter is not initialized: logout and results still work
        main.LogOut();
        // A result delivered after logout with null data must not throw, and the logout still
        // reaches Unity.
        shadowOf(main).callOnActivityResult(TwitterAuthClient.REQUEST_CODE, Activity.RESULT_OK, null);
        idle();
        assertEquals("logout", last("OnLogout"));
    }
}
