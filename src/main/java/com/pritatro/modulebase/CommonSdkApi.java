/*
 * Static entry point of the SDK base module that wires startup, the activity lifecycle and event
 * reporting to ApiClient and ConversionAdManager. The calls are expected in order.
 * initInApplication stores the application context and picks the report URLs,
 * initMainActivityEarly stores the ad config, and initAfterPrivacyAgreed then starts OAID,
 * conversion tracking, the active report and the optional share module. reportEvent sends each
 * game event to the backend and forwards it to the conversion side, where purchases stop a set
 * number of days after registration. State lives in static fields for the process and in two
 * SharedPreferences entries across launches.
 */
package com.pritatro.modulebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pritatro.conversion.proxy.AdInitConfig;
import com.pritatro.conversion.proxy.ConversionAdManager;
import com.pritatro.modulebase.api.ApiClient;
import com.pritatro.modulebase.data.EventData;
import com.pritatro.utils.EncodeUtil;
import com.pritatro.utils.LogUtil;
import com.pritatro.utils.ManifestUtil;
import com.pritatro.utils.OaidUtil;
import com.pritatro.utils.PhoneUtil;
import com.pritatro.utils.ResUtils;
import com.pritatro.utils.SharedPrefUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonSdkApi {

    /**
     * Completion callback of initAfterPrivacyAgreed; the code here only ever passes SUCCESS with
     * an empty message.
     */
    public interface InitCallBack {
        int SUCCESS = 0;

        void onFinish(int code, String msg);
    }

    private static final String TAG = "CommonSdkApi";

    /**
     * Application context set by initInApplication. initModuleShare and reportMedia read it
     * instead of an Activity, so it is null until that call.
     */
    private static Context context;

    /**
     * Set by initMainActivityEarly and read by initAfterPrivacyAgreed, so the early call must come
     * first for conversion tracking to get this config.
     */
    public static AdInitConfig adInitConfig;

    private static String traceId = "";

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Channels that take the early path in initMainActivityEarly, matched against the result of
     * getChannel.
     */
    static List<String> leyouSdkChannel = new ArrayList<>();

    static {
        leyouSdkChannel.add("leyou");
        leyouSdkChannel.add("taptap");
        leyouSdkChannel.add("hykb");
        leyouSdkChannel.add("beldelin");
    }

    // 是否在application中已经初始化过
    private static boolean isInitedInApplication = false;

    // 隐私协议同意的回调是否已经触发
    private static boolean onPrivacyAgreedCalled = false;

    // 早期的初始化
    public static void initMainActivityEarly(Activity context, AdInitConfig adInitConfig) {
        // Channels in leyouSdkChannel start OAID and conversion tracking before privacy consent;
        // other channels wait for initAfterPrivacyAgreed.
        if (isLyChannel(context)) {
            OaidUtil.init(context, false);
            initConversionImmediate(context, adInitConfig);
        }
        dealWarnings(context);

        // adInitConfig must not be null, since getAfid is called on it; this stored copy is what
        // initAfterPrivacyAgreed later uses.
        CommonSdkApi.adInitConfig = adInitConfig;
        CommonsdkGlobal.appsFlyerUID = adInitConfig.getAfid();
    }

    // 隐私协议同意后后续流程
    public static void initAfterPrivacyAgreed(Activity context, InitCallBack callBack) {
        // Only the first call proceeds; later calls return without ever invoking callBack.
        if (onPrivacyAgreedCalled) {
            return;
        }
        onPrivacyAgreedCalled = true;

        // For channels in leyouSdkChannel, these two calls repeat the ones already made in
        // initMainActivityEarly.
        OaidUtil.init(context, false);
        initConversionImmediate(context, adInitConfig);

        // OaidSDK适配：无论成功或失败都会执行 callSdkActive()
        OaidUtil.getOaid(context, new OaidUtil.OaidObserver() {
            @Override
            public void onIdLoaded(String oaid) {
                // Both OAID outcomes run the same steps: callSdkActive first, then callBack with
                // SUCCESS. The initModuleShare call below does not wait for either of them.
                callSdkActive(context);
                callBack.onFinish(InitCallBack.SUCCESS, "");
            }

            @Override
            public void onError(String e) {
                callSdkActive(context);
                callBack.onFinish(InitCallBack.SUCCESS, "");
            }
        });

        // 初始化分享模块
        initModuleShare();
    }

    /**
     * Calls the share module's static init through reflection, so this module runs without that
     * module present. Catching Throwable also covers a missing class. initShareCallBack runs even
     * when init failed.
     */
    private static void initModuleShare() {
        try {
            Class<?> clazz = Class.forName("com.pritatro.module_share.KLMediaShareManager");
            Method initMethod = clazz.getDeclaredMethod("init", Context.class, boolean.class);
            initMethod.invoke(null, context, CommonsdkGlobal.isDebug);
        } catch (Throwable e) {
            Log.e(TAG, "初始化分享模块报异常", e);
        }
        initShareCallBack();
    }


    /**
     * 初始化分享模块，并将上报方法传入
     */
    private static void initShareCallBack() {
        // A proxy that implements the share module's callback interface is stored in its static
        // shareCallBack field. This lets the share module report through reportMonitorEvent, and
        // any failure is only logged.
        try {
            // 1. 加载模块
            Class<?> clazz = Class.forName("com.pritatro.module_share.KLMediaShareManager");
            if (clazz == null) {
                Log.d(TAG, "KLMediaShareManager 模块为 null");
                return;
            }

            // 2. 加载接口Class
            Class<?> interfaceClass = Class.forName("com.pritatro.module_share.KLMediaShareManager$KLReportShareCallBack");

            // 3. 使用动态代理创建接口实例！
            Object dynamicProxy = Proxy.newProxyInstance(
                    interfaceClass.getClassLoader(),
                    new Class[]{interfaceClass},
                    (proxy, method, args) -> {
                        // 这里写上报逻辑
                        if ("reportData".equals(method.getName())) {
                            // Only reportData is handled, with args[0] as the Activity and args[1]
                            // as the parameter map. The map is passed to reportMonitorEvent even
                            // when it is null. Every interface method gets null back.
                            Activity activity = (Activity) args[0];
                            Map<String, String> params = (Map<String, String>) args[1];
                            Log.d(TAG, "Event: " + activity);
                            if (params != null) {
                                for (Map.Entry<String, String> entry : params.entrySet()) {
                                    Log.d("DynamicShareCallback", "Param: " + entry.getKey() + " = " + entry.getValue());
                                }
                            }

                            reportMonitorEvent(activity, params);
                        }
                        return null;
                    }
            );

            // 4. 反射修改模块中的 shareCallBack 变量
            Field field = clazz.getDeclaredField("shareCallBack");
            field.setAccessible(true);
            field.set(null, dynamicProxy); // 静态变量传 null

        } catch (Exception e) {
            Log.e(TAG, "初始化分享模块分享回调失败:", e);
        }
    }


    /**
     * 处理hiddenApi警告
     */
    private static void dealWarnings(Activity context) {
        // The warning flag exists from API 28 (P) on, so older versions return at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Sets mHiddenApiWarningShown to true on the current ActivityThread, so the platform
        // treats its hidden API warning as already shown. Any reflection failure is only logged.
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Field mHiddenApiWarningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
        } catch (Throwable e) {
            LogUtil.d(TAG, "mHiddenApiWarningShown:" + e.getMessage());
        }
    }


    /**
     * 上报活跃数据，并延迟初始化媒体上报sdk
     */
    @Deprecated
    private static void initLater(Activity context, AdInitConfig adInitConfig) {
        // Reports the active state first, then starts conversion tracking through
        // ConversionAdManager.initDelay rather than init.
        callSdkActive(context);     // 活跃数据
        initConversionSdkDelay(context, adInitConfig);  // 初始化媒体上报sdk
    }

    /**
     * 初始化媒体上报sdk，立即调用
     */
    private static void initConversionImmediate(Activity context, AdInitConfig adInitConfig) {
        ConversionAdManager.init(context, adInitConfig);

    }

    /**
     * 初始化媒体上报sdk  延迟调用
     */
    private static void initConversionSdkDelay(Activity context, AdInitConfig adInitConfig) {
        ConversionAdManager.initDelay(context, adInitConfig);
    }


    private static void callSdkActive(Activity context) {
        // The active report is sent until the server answers with code 0, which stores the SP
        // flag. A failed answer leaves the flag false, so the next call sends the report again.
        if (!isActive(context)) {
            ApiClient.getInstance().sdkDataActive(context, (code, msg, result) -> {
                LogUtil.e(TAG, "code:" + code + " msg:" + msg + " result:" + result);
                if (code == 0) {
                    SharedPrefUtil.setBoolean(context, CommonConstans.SP_NAME_COMMON, CommonConstans.SP_KEY_ACTIVE, true);
                }
            });
        }

        // A monitor_init event is reported on every call, whether or not the active report was
        // sent.
        Map<String, String> kvs = new HashMap<>();
        kvs.put("event_name", "monitor_init");
        reportMonitorEvent(context, kvs);
    }

    public static void initInApplication(Application context) {
        // Same as passing isSwiftSdk as false, which selects the non-swift report URLs.
        initInApplication(context, false);
    }

    /**
     * 在Application的onCreate中初始化
     */
    public static void initInApplication(Application context, boolean isSwiftSdk) {
        // The flag is set only after every step completes, so if one step throws, a later call
        // runs the whole sequence again.
        if(isInitedInApplication) return;

        UrlConfig.init(context);
        CommonsdkGlobal.isSwiftSdk = isSwiftSdk;
        // The URLs are chosen before anything here reports, and the stored context is the
        // application context, not the object passed in.
        CommonConstans.configDataUrl(isSwiftSdk);
        CommonSdkApi.context = context.getApplicationContext();
        CommonsdkGlobal.initConfig(context);
        OaidUtil.initInApplication(context);
        ResUtils.init(context);

        isInitedInApplication = true;
    }


    public static Context getContext() {
        // Returns null before initInApplication has run.
        return context;
    }

    private static boolean isActive(Context context) {
        // A missing key reads as false, so this stays false until an active report succeeds.
        return SharedPrefUtil.getBoolean(context, CommonConstans.SP_NAME_COMMON, CommonConstans.SP_KEY_ACTIVE, false);
    }

    public static void onActivityResume(Activity context) {
        ConversionAdManager.onActivityResume(context);
    }

    public static void onActivityPause(Activity context) {
        ConversionAdManager.onActivityPause(context);
    }

    public static void reportEvent(Context context, EventData eventData) {
        // eventData and its type must be non-null, since name() is read before the dispatch.
        Log.i(TAG, "prepare reportEvent," + eventData.getDataType().name());
        // LOGIN, CREATE_ROLE, ENTERGAME and LEVEL_UP are also stored through
        // CommonsdkGlobal.setEventData, while REGISTER and PURCHASE are not. Any other type skips
        // the backend call.
        if (eventData.getDataType() == EventData.DataType.REGISTER) {   //注册
            ApiClient.getInstance().sdkDataRegister(context, eventData);
        } else if (eventData.getDataType() == EventData.DataType.LOGIN) {   //登录
            ApiClient.getInstance().sdkDataLogin(context, eventData);
            CommonsdkGlobal.setEventData(eventData);
        } else if (eventData.getDataType() == EventData.DataType.CREATE_ROLE) {   //创建角色
            ApiClient.getInstance().sdkDataCreateRole(context, eventData);
            CommonsdkGlobal.setEventData(eventData);
        } else if (eventData.getDataType() == EventData.DataType.ENTERGAME) {   //进入游戏
            ApiClient.getInstance().sdkDataEnterGame(context, eventData);
            CommonsdkGlobal.setEventData(eventData);
        } else if (eventData.getDataType() == EventData.DataType.LEVEL_UP) {   //角色升级
            ApiClient.getInstance().sdkDataRoleLevelUp(context, eventData);
            CommonsdkGlobal.setEventData(eventData);
        } else if (eventData.getDataType() == EventData.DataType.PURCHASE) {   //充值发起
            ApiClient.getInstance().sdkDataPurchase(context, eventData);
        }

        // Every type, including those with no backend call, is forwarded to reportMedia.
        reportMedia(eventData);
    }

    public static void reportMonitorEvent(Context context, Map<String, String> kvs) {
        // The trace id is made once per process, as the MD5 of the millis, the Android ID and the
        // product ID joined with underscores. For example, 1000, a1 and p give md5 of 1000_a1_p,
        // and later calls reuse it.
        if (TextUtils.isEmpty(CommonsdkGlobal.trace_id)) {
            CommonsdkGlobal.trace_id = EncodeUtil.md5(System.currentTimeMillis() + "_" + PhoneUtil.getAndroidID(context) + "_" + getProductId(context));
        }
        ApiClient.getInstance().sdkDataMonitor(context, kvs);
    }


    private static void reportMedia(EventData eventData) {
        // Uses the static context from initInApplication. Purchases reach the conversion side only
        // inside the window that checkCanReportPurchase allows, and every other type is always
        // forwarded.
        if (eventData.getDataType() == EventData.DataType.PURCHASE) {
            if (checkCanReportPurchase(context)) {
                ConversionAdManager.reportEvent(eventData);
                Log.d(TAG, "report2Media,  " + eventData.getDataType().name());
            } else {
                Log.d(TAG, "report2Media," + eventData.getDataType().name() + " cancel");
            }
        } else {
            if (eventData.getDataType() == EventData.DataType.REGISTER) {
                // Each REGISTER overwrites the stored time, so the purchase window restarts from
                // the latest registration.
                SharedPrefUtil.setLong(context, CommonConstans.SP_NAME_COMMON, CommonConstans.SP_KEY_REGISTER_TIME, System.currentTimeMillis());
            }
            Log.d(TAG, "report2Media,  " + eventData.getDataType().name());
            ConversionAdManager.reportEvent(eventData);
        }
    }

    private static boolean checkCanReportPurchase(Context context) {
        long registerTime;
        try {
            registerTime = SharedPrefUtil.getLong(context, CommonConstans.SP_NAME_COMMON, CommonConstans.SP_KEY_REGISTER_TIME, 0);
        } catch (Exception ignored) {
            registerTime = 0;
        }

        // 0 means no registration time is stored or the read failed; purchases are then always
        // allowed.
        if (registerTime == 0) {
            return true;
        }

        long gap;
        // The limit in days comes from BeldelinConf's purchaseTimeLimit through reflection. A
        // missing class, a null value or a non-numeric value all fall back to 7.
        try {
            String configVal = (String) Class.forName("com.beldelin.platform.android.BeldelinConf").getMethod("getParam", String.class).invoke(null, "purchaseTimeLimit");
            Log.v(TAG, "purchaseTimeLimit:" + configVal);
            gap = Integer.parseInt(configVal);
        } catch (Throwable e) {
            gap = 7;
        }
        Log.e(TAG, "gap:" + gap);

        // gap is a long, so the product is computed in long. With gap 7, end = registerTime + 7 ×
        // 86,400,000 = registerTime + 604,800,000 ms.
        long end = registerTime + gap * 24 * 60 * 60 * 1000L;
        long current = System.currentTimeMillis();
        try {
            LogUtil.e(TAG, "current:" + dateFormat.format(current) + " end:" + dateFormat.format(end));
        } catch (Exception e) {
            //ignore
        }
        // Purchases are reported while the current time is before end; from end onward they are
        // dropped.
        if (end > current) {
            return true;
        } else {
            LogUtil.e(TAG, " Stop reporting purchase data to media!");
            return false;
        }
    }

    public static boolean isDebug(Context context) {
        // The context argument is ignored; the value comes from CommonsdkGlobal.
        return CommonsdkGlobal.isDebug;
    }

    public static String getProductId(Context context) {
        // Reads the Beldelin.productId manifest meta-data, which also feeds the trace id in
        // reportMonitorEvent.
        return ManifestUtil.getMetaString(context, "Beldelin.productId");
    }

    public static String getChannel(Context context) {
        String channel = ManifestUtil.getMetaString(context, "Beldelin.channel");
        // A "beldelin" channel is reported as "leyou" everywhere that calls this method.
        if ("beldelin".equals(channel)){
            return "leyou";
        }
        return channel;
    }

    public static boolean isLyChannel(Context context) {
        // Compares the mapped channel, so a manifest value of beldelin matches through the leyou
        // entry.
        return leyouSdkChannel.contains(getChannel(context));
    }

    /**
     * 媒体相关包信息
     */
    public static String getChannelMedia(Context context) {
        return ManifestUtil.getMetaString(context, "Beldelin.media");
    }

    public static String getChannelMediaUnion(Context context) {
        return ManifestUtil.getMetaString(context, "Beldelin.media_union");
    }

}
