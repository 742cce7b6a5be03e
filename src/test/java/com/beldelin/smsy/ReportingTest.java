/*
 * Drives the privacy gate and the SDK's reporting calls under Robolectric, then checks what they
 * produce: started activities, views, saved preferences, log lines, and the HTTP posts a local
 * ReportReceiver records. Uploads go out asynchronously, so reporting tests trigger events and
 * then wait with receiver.await or poll receiver.find. idle() runs between steps so queued
 * main-thread work finishes before the assertions.
 */
package com.beldelin.smsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beldelin.start.ReportReceiver;
import com.pritatro.modulebase.CommonConstans;
import com.pritatro.modulebase.CommonSdkApi;
import com.pritatro.modulebase.api.KLPostQueue;
import com.pritatro.modulebase.components.activity.LyWebActivity;
import com.pritatro.modulebase.components.activity.PrivacyActivity;
import com.pritatro.modulebase.data.DataUploader;
import com.pritatro.modulebase.data.EventData;
import com.pritatro.modulebase.data.UploadInfo;
import com.pritatro.utils.SharedPrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The privacy gate and the data-reporting module, against the report receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest extends AppTest {

    @Test
    public void privacyGateLinksAcceptAndSecondStart() {
        ActivityController<PrivacyActivity> gate = Robolectric.buildActivity(PrivacyActivity.class).setup();
        PrivacyActivity activity = gate.get();
        // The child privacy link must open LyWebActivity with that page's title and url extra, and
        // its back control must finish the page.
        activity.findViewById(com.pritatro.modulebase.R.id.tv_child_privacy).performClick();
        LyWebActivity page = startNext(activity, LyWebActivity.class).get();
        assertEquals("儿童隐私保护政策", ((android.widget.TextView) page.findViewById(com.pritatro.modulebase.R.id.tv_web_title)).getText().toString());
        assertEquals("https://privacy.example/child.html", page.getIntent().getStringExtra("url"));
        page.findViewById(com.pritatro.modulebase.R.id.rl_web_back).performClick();
        assertTrue(page.isFinishing());

        // Accepting starts MainActivity and finishes the gate. The acceptance is expected to
        // persist: a second gate forwards straight to MainActivity and never shows tv_accept.
        activity.findViewById(com.pritatro.modulebase.R.id.tv_accept).performClick();
        startNext(activity, MainActivity.class);
        assertTrue(activity.isFinishing());

        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull("no dialog the second time", again.findViewById(com.pritatro.modulebase.R.id.tv_accept));
    }

    @Test
    public void otherChannelsSkipTheDialog() {
        // With the channel set to nubia, the gate skips the dialog even on its first start.
        channel("nubia");
        PrivacyActivity gate = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertNull(gate.findViewById(com.pritatro.modulebase.R.id.tv_accept));
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportsReachTheReceiver() throws Exception {
        ReportReceiver receiver = ReportReceiver.start();
        MainActivity main = startMain().get();
        // Starting MainActivity must post exactly one active event to /bi and one monitor_init to
        // /monitor, each within 5000 ms. After idle() the active flag must be stored.
        List<ReportReceiver.Post> active = receiver.await("/bi", "\"event_name\":\"active\"", 1, 5000);
        assertEquals(1, active.size());
        assertEquals(1, receiver.await("/monitor", "monitor_init", 1, 5000).size());
        idle();
        assertTrue(SharedPrefUtil.getBoolean(app(), CommonConstans.SP_NAME_COMMON, CommonConstans.SP_KEY_ACTIVE, false));

        String[] names = {"register", "login", "create_role", "enter_game", "level_up", "purchase"};
        // Every DataType is reported with the same ids. Each post, found by the event_name in
        // names, must carry u7 as open_id plus the app id and channel shown.
        for (EventData.DataType type : EventData.DataType.values()) {
            CommonSdkApi.reportEvent(main, new EventData(type).setUserId("u7").setAccount("u7").setRoleId("r7"));
        }
        idle();
        for (String name : names) {
            JSONObject body = new JSONObject(receiver.await("/bi", "\"event_name\":\"" + name + "\"", 1, 5000).get(0).body);
            assertEquals("u7", body.getString("open_id"));
            assertEquals("1290", body.getString("app_id"));
            assertEquals("leyou", body.getString("channel"));
        }

        // Twenty error_log events must leave as a single JSON array of 20 entries, in the order
        // they were reported, so the first entry has seq 0.
        reportTwentyErrors(main, "");
        JSONArray batch = new JSONArray(receiver.await("/errorlog", "error_log", 1, 8000).get(0).body);
        assertEquals(20, batch.length());
        assertEquals("0", batch.getJSONObject(0).getString("seq"));
        // failNext(1) fails the next post, so the b-prefixed batch must arrive twice, the failed
        // try and a resend of all 20 entries. The 12000 ms wait leaves room for the retry.
        receiver.failNext(1);
        reportTwentyErrors(main, "b");
        List<ReportReceiver.Post> resent = receiver.await("/errorlog", "\"seq\":\"b0\"", 2, 12000);
        assertEquals("a failed batch is sent again", 2, resent.size());
        assertEquals(20, new JSONArray(resent.get(1).body).length());

        // Threads running scheduled-executor code are counted before the monitor retry, as a
        // baseline for checking that the retry's delay thread ends.
        long waiting = delayThreads();
        receiver.failNext(1);
        Map<String, String> monitor = new HashMap<>();
        monitor.put("event_name", "retry_me");
        CommonSdkApi.reportMonitorEvent(main, monitor);
        // Up to 40 rounds of idle() plus a 100 ms sleep, about 4 s in all, stopping once both the
        // failed post and its retry are recorded.
        for (int i = 0; i < 40 && receiver.find("/monitor", "retry_me").size() < 2; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals("failed once, then sent again", 2, receiver.find("/monitor", "retry_me").size());
        // Waits up to 20 × 50 ms, one second, for the count to fall back to the baseline.
        for (int i = 0; i < 20 && delayThreads() > waiting; i++) Thread.sleep(50);
        assertEquals("the retry's delay thread has ended", waiting, delayThreads());
    }

    /**
     * The prefix tells the batches apart: an empty one gives seqs 0 to 19, and b gives b0 to b19.
     */
    private static void reportTwentyErrors(MainActivity main, String seqPrefix) {
        for (int i = 0; i < 20; i++) {
            Map<String, String> error = new HashMap<>();
            error.put("event_name", "error_log");
            error.put("seq", seqPrefix + i);
            CommonSdkApi.reportMonitorEvent(main, error);
        }
    }

    /**
     * Counts live threads with any stack frame from a class whose name contains
     * ScheduledThreadPoolExecutor.
     */
    private static long delayThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().contains("ScheduledThreadPoolExecutor"))).count();
    }

    @Test
    public void dataUploaderPostsWhatIsAddedAfterInit() throws Exception {
        ReportReceiver receiver = ReportReceiver.start();
        Map<String, String> early = new HashMap<>();
        early.put("n", "early");
        // An item added before init is dropped rather than queued, and the receiver must never see
        // it. An item added after init is posted to /upload.
        DataUploader.addUploadInfo(new UploadInfo(receiver.url() + "/upload", early));
        assertTrue("dropped before init", DataUploader.getUploadQueue().isEmpty());
        DataUploader.init(app());
        Map<String, String> item = new HashMap<>();
        item.put("n", "queued");
        DataUploader.addUploadInfo(new UploadInfo(receiver.url() + "/upload", item));
        assertEquals(1, receiver.await("/upload", "\"n\":\"queued\"", 1, 5000).size());
        assertEquals(0, receiver.find("/upload", "early").size());
    }

    @Test
    public void queuesKeepOrderAndOverflowGoesToTheFile() {
        for (int i = 0; i < 3; i++) {
            Map<String, String> item = new HashMap<>();
            item.put("n", "" + i);
            KLPostQueue.addMonitorItem(app(), item);
            KLPostQueue.addErrorItem(app(), item);
        }
        // Each queue gets 0, 1, 2. Monitor items pop oldest first, and popErrorArray(2) takes two
        // error items and leaves one.
        assertEquals("0", KLPostQueue.popFirstMonitorItem(app()).get("n"));
        assertEquals("1", KLPostQueue.popFirstMonitorItem(app()).get("n"));
        assertEquals(2, KLPostQueue.popErrorArray(app(), 2).size());
        assertEquals(1, (int) KLPostQueue.getErrorDataSize(app()));
        // 1 + 198 = 199 error items are queued. One more error_log through sdkDataMonitor is
        // expected to empty the in-memory error queue.
        for (int i = 0; i < 198; i++) KLPostQueue.addErrorItem(app(), new HashMap<>());
        Map<String, String> last = new HashMap<>();
        last.put("event_name", "error_log");
        com.pritatro.modulebase.api.ApiClient.getInstance().sdkDataMonitor(app(), last);
        assertEquals(0, (int) KLPostQueue.getErrorDataSize(app()));
    }

    @Test
    public void purchasesReachMediaOnlyWithinTheWindow() {
        ShadowLog.clear();
        // The register time is moved 8 days back (691,200,000 ms), so the purchase is only logged
        // as cancelled for media.
        SharedPrefUtil.setLong(app(), CommonConstans.SP_NAME_COMMON, CommonConstans.SP_KEY_REGISTER_TIME, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        CommonSdkApi.reportEvent(app(), new EventData(EventData.DataType.PURCHASE));
        assertTrue(ShadowLog.getLogsForTag("CommonSdkApi").stream().anyMatch(l -> l.msg.equals("report2Media,PURCHASE cancel")));
        ShadowLog.clear();
        // Reporting REGISTER is expected to reset that time, so the next purchase is logged as
        // reported to media.
        CommonSdkApi.reportEvent(app(), new EventData(EventData.DataType.REGISTER));
        CommonSdkApi.reportEvent(app(), new EventData(EventData.DataType.PURCHASE));
        assertTrue(ShadowLog.getLogsForTag("CommonSdkApi").stream().anyMatch(l -> l.msg.equals("report2Media,  PURCHASE")));
    }
}
