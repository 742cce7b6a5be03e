/*
 * Loads the links to the user-facing legal documents from the app's manifest meta-data into public
 * static fields that other code reads. thirdSdkList and realNamePrivacy have built-in defaults,
 * and the other four stay null until init runs.
 */
package com.pritatro.modulebase;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class UrlConfig {

    private static Context ctx;

    /**
     * 《儿童隐私保护声明》
     */
    public static String childPrivacy;

    /**
     * 《个人信息处理规则》
     */
    public static String personalPrivacy;

    /**
     * 下载账号注销授权书
     */
    public static String logoutPrivacy;

    /**
     * 《用户协议》
     */
    public static String userPrivacy;
    /**
     * 第三方SDK清单
     */
    public static String thirdSdkList = "https://passport.studio.example/app/ly/fujian.html";
    /**
     * 实名制URL
     */
    public static final String realNamePrivacy = "https://passport.studio.example/app/ly/shiming.html";


    public static void init(Application context) {
        ctx = context;
        PackageManager packageManager = context.getPackageManager();
        try {
            // If the manifest declares no meta-data, metaData is null and the first getString
            // throws. The catch then leaves every field as it was, so thirdSdkList keeps its
            // default and the rest stay null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            userPrivacy = applicationInfo.metaData.getString("Beldelin.userPrivacy");
            personalPrivacy = applicationInfo.metaData.getString("Beldelin.personalPrivacy");
            logoutPrivacy = applicationInfo.metaData.getString("Beldelin.logoutPrivacy");
            childPrivacy = applicationInfo.metaData.getString("Beldelin.childPrivacy");
            String thirdSdkListCfg = applicationInfo.metaData.getString("Beldelin.thirdSdkList");
            // Only a non-empty value replaces the default. The four fields above are assigned even
            // when their key is absent, which leaves them null.
            if (!"".equals(thirdSdkListCfg) && thirdSdkListCfg != null) {
                thirdSdkList = thirdSdkListCfg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
