/*
 * Holds the report endpoints and SharedPreferences names shared by the SDK. The three public
 * endpoint fields are mutable so that configDataUrl, which initInApplication calls, can switch
 * them. The SP names tie together the active flag and the register time that CommonSdkApi writes
 * and reads.
 */
package com.pritatro.modulebase;

public class CommonConstans {

    // 数据上报接口
    public static String DATA_BI_URL = "https://sdklogs.studio.example";

    // 错误日志接口
    public static String DATA_ERROR_URL = "https://sdklogs.studio-alt.example/errorlog";

    // 监控数据接口
    public static String DATA_MONITOR_URL = "https://sdklogs.studio.example/monitor";

    // 活跃接口SharedPreferences key
    public static String SP_KEY_ACTIVE = "sp_key_active";

    // 注册时间
    public static String SP_KEY_REGISTER_TIME = "sp_key_register_time";

    // 通用SharedPreferences name
    public static String SP_NAME_COMMON = "sp_name_common";

    private static final String DATA_SWIFTSDK_BI_URL = "https://sdklogs.studio-alt.example";

    private static final String DATA_KUNLUNSDK_BI_URL = "https://sdklogs.studio.example";

    private static final String DATA_SWIFTSDK_ERROR_URL = "https://sdklogs.studio-alt.example/errorlog";

    private static final String DATA_KUNLUNSDK_ERROR_URL = "https://sdklogs.studio-alt.example/errorlog";

    // 监控数据接口
    private static final String DATA_SWIFTSDK_MONITOR_URL = "https://sdklogs.studio-alt.example/monitor";

    private static final String DATA_KUNLUNSDK_MONITOR_URL = "https://sdklogs.studio.example/monitor";

    /**
     * Picks between the two private URL sets. The initial BI and monitor values already equal the
     * non-swift ones, so any report sent before this runs uses those. In both branches the error
     * URL is taken from DATA_SWIFTSDK_ERROR_URL.
     */
    public static void configDataUrl(boolean isSwiftSdk) {
        if(isSwiftSdk){
            DATA_BI_URL=DATA_SWIFTSDK_BI_URL;
            DATA_MONITOR_URL=DATA_SWIFTSDK_MONITOR_URL;
            DATA_ERROR_URL=DATA_SWIFTSDK_ERROR_URL;
        }else {
            DATA_BI_URL=DATA_KUNLUNSDK_BI_URL;
            DATA_MONITOR_URL=DATA_KUNLUNSDK_MONITOR_URL;
            DATA_ERROR_URL=DATA_SWIFTSDK_ERROR_URL;
        }
    }
}
