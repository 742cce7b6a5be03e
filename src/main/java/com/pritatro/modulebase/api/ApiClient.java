/*
 * Builds and sends analytics and monitoring reports for the SDK. Each event method merges a fresh
 * device and app snapshot from getBaseParam with its event fields. It then hands the map to a
 * ReportTask, which posts it from a main-thread Handler. Monitor items and error logs go through
 * KLPostQueue instead. Monitor items are sent one at a time, and each success triggers the next.
 * Error logs are sent in batches of up to 20 by a 5-second timer that the constructor starts;
 * backlogs of 200 or more are written to a private overflow file that the same timer later reads
 * and sends. The timer does no work until sdkDataMonitor has set the static mContext.
 */
package com.pritatro.modulebase.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

import com.pritatro.modulebase.CommonConstans;
import com.pritatro.modulebase.CommonSdkApi;
import com.pritatro.modulebase.CommonsdkGlobal;
import com.pritatro.modulebase.data.EventData;
import com.pritatro.utils.LogUtil;
import com.pritatro.utils.ManifestUtil;
import com.pritatro.utils.NetworkUtil;
import com.pritatro.utils.OaidUtil;
import com.pritatro.utils.PhoneUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Process-wide singleton. Its static flags and counters are shared by every caller, so the monitor
 * and error pipelines run at most one upload each at a time.
 */
public class ApiClient {
    private final static String TAG = "KLPostQueue";
    private volatile static ApiClient instance;
    private static Context mContext;

    /**
     * Used only through the synchronized getFormatTime, because SimpleDateFormat is not
     * thread-safe.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Cached WebView user agent, filled once by the constructor and returned by later
     * getUaByWebView calls as long as it is non-empty.
     */
    private String ua;

    /**
     * Counts consecutive monitor upload failures. At 5, startReportMonitor resets it and defers
     * the next attempt to a 5-second timer instead of retrying after 1 second.
     */
    private static int report_monitor_fail = 0;
    /**
     * True while one monitor item is in flight. It is cleared on success, or 1 second after a
     * failure, just before that item is queued again.
     */
    private static volatile boolean isReportMonitor = false;
    private Timer monitor_timer;
    private TimerTask monitor_timerTask;
    private Timer error_log_timer;
    private TimerTask error_log_timerTask;
    /**
     * Holds the monitor item currently in flight, only so the logs can show it.
     */
    private static Map<String,String> tempMap;

    /**
     * Guards the error batch upload. It is read and written only through the synchronized
     * accessors below.
     */
    private static boolean isReportError = false;

    /** Saves and reads the overflow file, one task at a time. */
    private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();

    /**
     * Uses the SDK's global context rather than a caller's context, because it runs on the first
     * getInstance call. The error timer starts here, but each tick is a no-op until mContext is
     * set.
     */
    private ApiClient() {
        ua = getUaByWebView(CommonSdkApi.getContext());
        startErrorLogTimer();
    }

    /**
     * Double-checked locking. The volatile instance field makes sure other threads never see a
     * partly built client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * The callback fires only when the post succeeds, with code 0 and an empty message. A failed
     * post never reaches the caller.
     */
    public void sdkDataActive(final Context context,final IApiCallBack<String> callBack){
        Map<String, String> params = getBaseParam(context);
        params.put("event_name", "active");
        params.put("active_time", getFormatTime());
        doRetryReport(CommonConstans.DATA_BI_URL,params,(response -> {
            if (callBack != null && response.success) {
                callBack.onFinish(0,"",response.result);
            }
        }));
    }


    /**
     * Numeric fields are turned into strings by concatenating them with "", and pay_status takes
     * the purchase state's getState value. Any field left null by EventData goes into the map as
     * null.
     */
    public void sdkDataPurchase(final Context context, EventData eventData) {
        Map<String, String> params = getBaseParam(context);
        params.put("event_name", "purchase");
        params.put("open_id", eventData.getAccount());
        params.put("user_id", eventData.getUserId());
        params.put("goods_id", eventData.getGoodsId());
        params.put("goods_name", eventData.getGoodsName());
        params.put("server_id", eventData.getServerId());
        params.put("role_id", eventData.getRoleId());
        params.put("role_name", eventData.getRoleName());
        params.put("role_level", "" + eventData.getLevel());
        params.put("pay_time", getFormatTime());
        params.put("pay_order", eventData.getOrderId());
        params.put("pay_amount", "" + eventData.getPrice());
        params.put("pay_status", "" + eventData.getPurchaseState().getState());
        params.put("pay_channel", eventData.getPaymentChannel());
        params.put("ext_data", eventData.getExtraData());
        doRetryReport(CommonConstans.DATA_BI_URL, params);
    }

    /**
     * Sends the same role fields as sdkDataCreateRole and sdkDataEnterGame, differing only in
     * event_name.
     */
    public void sdkDataRoleLevelUp(final Context context, EventData eventData) {
        Map<String, String> params = getBaseParam(context);
        params.put("event_name", "level_up");
        params.put("open_id", eventData.getAccount());
        params.put("user_id", eventData.getUserId());
        params.put("server_id", eventData.getServerId());
        params.put("role_id", eventData.getRoleId());
        params.put("role_name", eventData.getRoleName());
        params.put("role_level", "" + eventData.getLevel());
        params.put("role_power", eventData.getRolePower());
        params.put("vip_level", eventData.getVipLevel());
        params.put("ext_data", eventData.getExtraData());
        doRetryReport(CommonConstans.DATA_BI_URL, params);
    }

    public void sdkDataCreateRole(final Context context,EventData eventData) {
        Map<String, String> params = getBaseParam(context);
        params.put("event_name", "create_role");
        params.put("open_id", eventData.getAccount());
        params.put("user_id", eventData.getUserId());
        params.put("server_id", eventData.getServerId());
        params.put("role_id", eventData.getRoleId());
        params.put("role_name", eventData.getRoleName());
        params.put("role_level", "" + eventData.getLevel());
        params.put("role_power", eventData.getRolePower());
        params.put("vip_level", eventData.getVipLevel());
        params.put("ext_data", eventData.getExtraData());
        doRetryReport(CommonConstans.DATA_BI_URL, params);
    }
    public void sdkDataEnterGame(final Context context,EventData eventData) {
        Map<String, String> params = getBaseParam(context);
        params.put("event_name", "enter_game");
        params.put("open_id", eventData.getAccount());
        params.put("user_id", eventData.getUserId());
        params.put("server_id", eventData.getServerId());
        params.put("role_id", eventData.getRoleId());
        params.put("role_name", eventData.getRoleName());
        params.put("role_level", "" + eventData.getLevel());
        params.put("role_power", eventData.getRolePower());
        params.put("vip_level", eventData.getVipLevel());
        params.put("ext_data", eventData.getExtraData());
        doRetryReport(CommonConstans.DATA_BI_URL, params);
    }
    /**
     * login_time and the base snapshot's event_time both come from getFormatTime, so they match to
     * the second.
     */
    public void sdkDataLogin(final Context context,EventData eventData) {
        Map<String, String> params = getBaseParam(context);
        params.put("event_name", "login");
        params.put("login_time", getFormatTime());
        params.put("login_type", eventData.getLoginType());
        params.put("open_id", eventData.getAccount());
        params.put("user_id", eventData.getUserId());
        params.put("ext_data", eventData.getExtraData());
        doRetryReport(CommonConstans.DATA_BI_URL, params);
    }
    public void sdkDataRegister(final Context context, EventData eventData) {
        Map<String, String> params = getBaseParam(context);
        params.put("event_name", "register");
        params.put("game_register_time", getFormatTime());
        params.put("register_type", eventData.getRegisterType());
        params.put("open_id", eventData.getAccount());
        params.put("user_id", eventData.getUserId());
        params.put("ext_data", eventData.getExtraData());
        doRetryReport(CommonConstans.DATA_BI_URL, params);
    }

    /**
     * Stores the caller's context in the static mContext, which the error timer and the delayed
     * retries depend on. The caller's map is changed in place: open_id is set from the global
     * EventData's user id when one exists. Maps whose event_name is "error_log" go to the error
     * queue; every other map goes to the monitor queue.
     */
    public void sdkDataMonitor(final Context context,Map<String,String> params){
        mContext = context;
        LogUtil.d(TAG,"上报监控错误数据");
        if (CommonsdkGlobal.getEventData() != null){
            params.put("open_id",CommonsdkGlobal.getEventData().getUserId());
            LogUtil.d(TAG,"上报监控错误数据获取到open_id"+CommonsdkGlobal.getEventData().getUserId());

        }
        if (params.containsKey("event_name") && params.get("event_name").equals("error_log")){
            LogUtil.d(TAG,"上报错误事件");
            KLPostQueue.addErrorItem(context,params);
            reportErrorLog(context);
        }else {
            LogUtil.d(TAG,"上报监控事件");
            KLPostQueue.addMonitorItem(context, params);
            startReportMonitor(context);
        }

    }

    /**
     * Sends queued monitor items one at a time. Each success calls this method again to pop the
     * next item, so the queue drains until popFirstMonitorItem returns null. Calls made while an
     * item is in flight return at once, because the item already added stays queued for the
     * running loop.
     */
    public synchronized void startReportMonitor(final Context context) {
        if (isReportMonitor){
            LogUtil.d(TAG,"当前有数据在上报中"+tempMap);
            return;
        }
        // After 5 failures in a row, the counter is reset and one retry is scheduled 5 seconds
        // later, instead of popping another item now.
        if (report_monitor_fail >= 5){
            LogUtil.d(TAG,"上报出错了5次");
            report_monitor_fail = 0;
            startMonitorTimer();
            return;
        }
        // The item is removed from the queue before sending. On failure it survives only because
        // the delayed sdkDataMonitor call adds it back.
        Map<String, String> first = KLPostQueue.popFirstMonitorItem(context);
        tempMap = first;
        LogUtil.d(TAG,"临时数据："+tempMap);
        if (first == null) {
            LogUtil.d(TAG,"没有监控数据需要上报了");
            return;
        }
        isReportMonitor = true;

        // The base snapshot goes in first, so any matching key in the queued item overrides it.
        Map<String, String> params = getBaseParam(context);
        params.putAll(first);

        doRetryReport(CommonConstans.DATA_MONITOR_URL, params, new LyHttpRequest.CallBack() {
            @Override
            public void onFinish(LyHttpRequest.Response response) {
                if (response.success){
                    isReportMonitor = false;
                    LogUtil.d(TAG,"监控数据上报成功:"+response.result);
                    tempMap = null;
                    startReportMonitor(context);
                }
                else {
                   report_monitor_fail +=1;
                    LogUtil.d(TAG,"监控数据上报失败:"+tempMap);
                   // 延时调用上报方法
                    delayDo(mContext, new DelayCallBack() {
                        @Override
                        public void onComplete() {
                            isReportMonitor = false;
                            // Passing first back through sdkDataMonitor re-queues the raw item and
                            // restarts the loop. The base fields are rebuilt on the next attempt,
                            // so event_time reflects the retry.
                            sdkDataMonitor(mContext,first);

                        }
                    });
                    LogUtil.d(TAG,"监控数据上报失败\n失败次数："+report_monitor_fail);

                }
            }
        });
    }
    private interface DelayCallBack{
        void onComplete();
    }

    /**
     * Runs the callback once, 1 second later, on a new single-thread scheduler. Calling shutdown
     * right away still lets the already scheduled task run, because a ScheduledThreadPoolExecutor
     * keeps delayed tasks after shutdown by default. The thread then ends.
     */
    private void delayDo(Context context,DelayCallBack callBack) {
        LogUtil.d(TAG,"延时执行");
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

        // 安排一个定时任务
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("Executor","任务执行完成");
               callBack.onComplete();

            }
        }, 1000, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    /**
     * One-shot retry for the monitor loop: after 5 seconds it calls startReportMonitor with
     * mContext, then cancels itself and clears the timer fields.
     */
    public void startMonitorTimer(){
            monitor_timer = new Timer();
            monitor_timerTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.d("Timer","Task executed at: " + System.currentTimeMillis());
                    startReportMonitor(mContext);
                    stopTimer();
                }
            };
            monitor_timer.schedule(monitor_timerTask, 5000); // 5000 毫秒后执行

    }
    public void stopTimer() {
            if (monitor_timerTask != null) {
                monitor_timerTask.cancel();
                monitor_timerTask = null;
            }
            if (monitor_timer != null) {
                monitor_timer.cancel();
                monitor_timer.purge(); // 清除已取消的任务
                monitor_timer = null;
            }
    }

    /**
     * Decides what to do with the error queue after each add or successful upload. Below 20 items,
     * nothing happens here and the 5-second timer sends whatever is queued. From 20 to 199 items,
     * a batch is sent now. At 200 or more, 200 items are taken off the queue and written to the
     * overflow file as one JSON array. For example, with 230 queued items, 200 go to the file and
     * 30 remain in the queue.
     */
    private void reportErrorLog(Context context){
        LogUtil.d(TAG,"执行一次上报");
        Integer size = KLPostQueue.getErrorDataSize(context);
        LogUtil.d(TAG,"现在有" + size + "条数据");
        if (size < 20) {
            return;
        }
        if (size >= 200){
            List<Map<String,String>> dataList = KLPostQueue.popErrorArray(mContext,200);
            if (dataList != null){
               String s = KLJsonUtils.array2Json(dataList);
                saveOverFlowErrorLog(context,s);
            }

        }else {
           reportTWErrorLog();
        }

    }
    private synchronized void setReportError(boolean value) {
        isReportError = value;
    }

    private synchronized boolean getReportError() {
        return isReportError;
    }

    /**
     * Sends one batch of up to 20 error items. The flag keeps the timer and the add path from
     * sending two batches at once.
     */
    private void reportTWErrorLog(){

        if (getReportError())
        {
            LogUtil.d(TAG,"正在上报错误信息");
            return;
        }
        LogUtil.d(TAG,"开始上报错误信息");
        setReportError(true);
        List<Map<String,String>> dataList = KLPostQueue.popErrorArray(mContext,20);
        List<Map<String,String>> paramsList = new ArrayList<>();
        if (dataList != null) {
            LogUtil.d(TAG,"获取的上报数据:" + dataList);
            Map<String,String> params = getErrorBaseParam(mContext);
            // Each entry starts from the shared base fields, and the item's own values override
            // them on key clashes.
            for (Map<String,String> item: dataList) {
                Map<String,String> entry = new HashMap<>(params);
                entry.putAll(item);
                paramsList.add(entry);
            }
            LyHttpRequest.postAsync(CommonConstans.DATA_ERROR_URL, paramsList,(response -> {
                LogUtil.d(TAG,"上报错误回调:" + response.result);
                if (response.success){
                    LogUtil.d(TAG,"上报错误回调成功");
                    setReportError(false);
                    // A success re-checks the queue size right away, so a backlog of 20 or more
                    // drains without waiting for the next tick.
                    reportErrorLog(mContext);
                }else {
                    LogUtil.d(TAG,"上报错误回调失败");
                    // The batch goes back into the queue, and the next tick sends it again.
                    for (Map<String,String> item: dataList) {
                        KLPostQueue.addErrorItem(mContext, item);
                    }
                    setReportError(false);
                }
            }));
        }
        else {
            LogUtil.d(TAG,"没有数据需要上报");
            setReportError(false);
        }

    }
    /**
     * Any earlier timer is stopped first, so there is never more than one. Each tick sends a
     * queued batch and then tries the overflow file, but only once mContext is set.
     */
    public void startErrorLogTimer(){
            stopErrorLogTimer();
            error_log_timer = new Timer();
            error_log_timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mContext != null){
                        reportTWErrorLog();
                        readOverFlowErrorLog(mContext);
                    }
                }
            };
            error_log_timer.schedule(error_log_timerTask, 0, 5000); // 立即开始，每 5000 毫秒执行一次

    }
    public void stopErrorLogTimer() {
            if (error_log_timerTask != null) {
                error_log_timerTask.cancel();
                error_log_timerTask = null;
            }
            if (error_log_timer != null) {
                error_log_timer.cancel();
                error_log_timer.purge(); // 清除已取消的任务
                error_log_timer = null;
            }
    }

    /**
     * Runs on fileExecutor so that writes and reads of the overflow file happen one at a time, in
     * the order they were submitted.
     */
    private void saveOverFlowErrorLog(Context context,String data){

       fileExecutor.execute(() -> {

           boolean b = KLFileUtils.saveToPrivateFile(context, KLFileUtils.errorFileName, data);
           if (b){
              LogUtil.d(TAG,"保存文件成功:" + data);
           }
           else {
              LogUtil.d(TAG,"保存文件失败");
           }
       });
    }
    /**
     * Called on every timer tick. If the file is missing or its list is empty, nothing is sent.
     * All rows in the file go out in one post, each merged over fresh base fields. The file is
     * deleted only after a successful post; after a failure it stays and is sent again on the next
     * tick.
     */
    private void readOverFlowErrorLog(Context context){
        LogUtil.d(TAG,"读文件:"+context);
       fileExecutor.execute(() -> {
           String fileInfo = KLFileUtils.readFromPrivateFile(context, KLFileUtils.errorFileName);
           if (fileInfo != null){
              LogUtil.d(TAG,"文件内容:" + fileInfo);
           }else {
              LogUtil.d(TAG,"文件数据为 null");
               return;
           }
           List<Map<String,String>> dataList = KLJsonUtils.fromListJson(fileInfo);

           if (dataList.isEmpty()){
              LogUtil.d(TAG,"文件数据 dataList 为 null");
               return;
           }
           List<Map<String,String>> paramsList = new ArrayList<>();
          LogUtil.d(TAG,"获取文件中的上报数据:" + dataList);
           Map<String,String> params = getErrorBaseParam(mContext);
           for (Map<String,String> item: dataList) {
               Map<String,String> entry = new HashMap<>(params);
               entry.putAll(item);
               paramsList.add(entry);
           }
           LyHttpRequest.postAsync(CommonConstans.DATA_ERROR_URL, paramsList,(response -> {
               LogUtil.d(TAG,"上报错误回调:" + response.result);
               if (response.success){
                  LogUtil.d(TAG,"上报错误回调成功");
                   // mContext is used here rather than the context argument, which is the same
                   // object when called from the timer.
                   KLFileUtils.deletePrivateFile(mContext, KLFileUtils.errorFileName);
                   reportErrorLog(mContext);
               }else {
                  LogUtil.d(TAG,"上报错误回调失败");
               }
           }));

       });
    }

    /**
     * One upload with a retry schedule. It runs on the main looper: execute posts it, and retries
     * post it again with a delay. The same params map is reused for every attempt, so base fields
     * such as event_time keep the value from when the event was built.
     */
    private static class ReportTask implements Runnable{
        String url;
        Map<String,String> params;
        LyHttpRequest.CallBack callBack;
        private int tryNum = 0;
        /**
         * With maxNum at -1, shouldRetry is already false after the first response (tryNum 1 <= -1
         * is false). So each task posts once and hands any failure straight to the callback.
         */
        private int maxNum = -1;
        private static final Handler handler = new Handler(Looper.getMainLooper());

        int successCode = 0;


        public ReportTask(String url, Map<String, String> params, LyHttpRequest.CallBack callBack) {
            this.url = url;
            this.params = params;
            this.callBack = callBack;
        }

        /**
         * Delay before the next attempt, based on the number of attempts so far: 500 ms up to the
         * first, then (tryNum - 1) * 2500 capped at 10000. For example, tryNum 2 gives 2500, 3
         * gives 5000, and 6 gives 12500, cut to 10000.
         */
        public int nextReportTime() {
            if (tryNum <= 1){
                return 500;
            }
            int nextTime = (tryNum - 1) * 2500;
            if (nextTime > 10000){
                nextTime = 10000;
            }
            return nextTime;
        }

        public boolean shouldRetry(){
            return tryNum <= maxNum;
        }

        public boolean checkSuccess(String responseStr){
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                if (jsonObject.optInt("code") == successCode){
                    return true;
                }
            }catch (Exception e){
            }
            return false;
        }

        @Override
        public void run() {
            // This local callback hides the field of the same name. Calls to callBack(response)
            // inside it go to the private method, which forwards to the field.
            LyHttpRequest.CallBack callBack = (response -> {
                tryNum++;
                if (response.success){
                    callBack(response);
                }else{
                    if (shouldRetry()) {
                        handler.postDelayed(this,nextReportTime());
                    }else{
                        callBack(response);
                    }
                }
            });

            // BI events are sent with the Base64 post, and every other endpoint with the plain
            // post.
            if (url.equals(CommonConstans.DATA_BI_URL)) {
                LyHttpRequest.postByBase64Async(url, params, callBack);
            } else {
                LyHttpRequest.postAsync(url, params, callBack);
            }
        }

        public void execute() {
            handler.post(this);
        }

        /**
         * A null field, as with the two-argument doRetryReport, drops the result silently.
         */
        private void callBack(LyHttpRequest.Response response) {
            if (callBack != null && response != null) {
                callBack.onFinish(response);
            }
        }
    }

    private void doRetryReport(String uploadUrl,Map<String,String> params) {
      doRetryReport(uploadUrl,params, null);
    }

    private void doRetryReport(String uploadUrl,Map<String,String> params,LyHttpRequest.CallBack callBack) {
        ReportTask task = new ReportTask(uploadUrl,params,callBack);
        task.execute();
    }

    /**
     * Builds a new snapshot on each call, so the time and network fields reflect when the event
     * was created. net_state is "1" on Wi-Fi and "2" otherwise. android_id and device_id both hold
     * the Android ID, and ua comes from WebView while ua2 comes from the system http.agent
     * property.
     */
    public Map<String, String> getBaseParam(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", CommonSdkApi.getProductId(context));
        params.put("channel", CommonSdkApi.getChannel(context));
        params.put("media", CommonSdkApi.getChannelMedia(context));
        params.put("media_union", CommonSdkApi.getChannelMediaUnion(context));
        params.put("packet_name", context.getPackageName());
        params.put("app_name", ManifestUtil.getAppName(context));
        params.put("game_version", ManifestUtil.getVersionName(context));
        params.put("imei", PhoneUtil.getIMEI(context));
        params.put("oaid", OaidUtil.getOaidImmediate());
        params.put("android_id", PhoneUtil.getAndroidID(context));
        params.put("device_id", PhoneUtil.getAndroidID(context));
        params.put("ua", getUaByWebView(context));
        params.put("ua2", getUaBySystem());
        params.put("event_time", getFormatTime());
        params.put("af_id", CommonsdkGlobal.appsFlyerUID);
        params.put("event_timestamp", "" + System.currentTimeMillis());
        params.put("country_code", PhoneUtil.getCountryIso(context));
        params.put("time_zone", TimeZone.getDefault().getID());
        params.put("platform", "1");
        params.put("ipv4",NetworkUtil.getIpV4());
        params.put("ipv6",NetworkUtil.getIpV6());
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_brand", Build.BRAND);
        params.put("device_model", Build.MODEL);
        params.put("sdk_version", CommonsdkGlobal.sdkVersion);
        params.put("storage_space", ""+PhoneUtil.getRomTotalSizeM(context));
        params.put("free_space", ""+PhoneUtil.getRomAvailableSizeM(context));
        params.put("memory_total", ""+PhoneUtil.getTotalMemoryM(context));
        params.put("memory_usable", ""+PhoneUtil.getAvailMemoryM(context));
        params.put("trace_id", CommonsdkGlobal.trace_id);
        params.put("net_state", !NetworkUtil.isWifiConnected(context) ? "2":"1");
        params.put("net_type", PhoneUtil.getSimOperatorCode(context));
        return params;
    }
    /**
     * A smaller snapshot used for error batches. It carries the IPv4 address under both ip and
     * ipv4, and uses the same net_state codes as getBaseParam.
     */
    public Map<String, String> getErrorBaseParam(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", CommonSdkApi.getProductId(context));
        params.put("time_zone", TimeZone.getDefault().getID());
        params.put("event_time", getFormatTime());
        params.put("event_timestamp", "" + System.currentTimeMillis());
        params.put("ip",NetworkUtil.getIpV4());
        params.put("ipv4",NetworkUtil.getIpV4());
        params.put("ipv6",NetworkUtil.getIpV6());
        params.put("net_state", NetworkUtil.isWifiConnected(context) ? "1":"2");
        params.put("net_type", PhoneUtil.getSimOperatorCode(context));
        params.put("game_version", ManifestUtil.getVersionName(context));
        params.put("sdk_version", CommonsdkGlobal.sdkVersion);
        params.put("android_id", PhoneUtil.getAndroidID(context));
        params.put("device_id", PhoneUtil.getAndroidID(context));
        params.put("packet_name", context.getPackageName());
        params.put("trace_id", CommonsdkGlobal.trace_id);
        return params;
    }
    private String getUaBySystem() {
        return  System.getProperty("http.agent");
    }

    /**
     * Returns the cached field when it is non-empty. Otherwise it asks WebSettings, and any
     * failure there, including errors thrown when WebView is missing, gives "". The result is
     * stored in the field only by the constructor.
     */
    private String getUaByWebView(Context context) {
        if (ua != null && !"".equals(ua)) {
            return ua;
        }
        String ua = "";
        try {
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {}
        return ua;
    }

    /**
     * The zone is set on every call, so timestamps are always formatted in Asia/Shanghai time
     * whatever the device zone. Synchronizing shares the one formatter across threads.
     */
    private synchronized String getFormatTime() {
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return dateFormat.format(System.currentTimeMillis());
    }
}
