/*
 * Shows a privacy agreement screen before the game when CommonSdkApi.isLyChannel is true and the
 * user has not yet accepted, then starts the game activity named in manifest meta-data. Accepting
 * stores a flag in the "ly_privacy" preferences, so later launches go straight to the game. On
 * Android 6 to 9 inclusive, accepting may first request READ_PHONE_STATE and launch the game from
 * the permission callback. Refusing closes the activity and exits the process. Layout and view ids
 * are looked up by name at runtime.
 */
package com.pritatro.modulebase.components.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pritatro.modulebase.CommonSdkApi;
import com.pritatro.modulebase.UrlConfig;
import com.pritatro.utils.ManifestUtil;

public class PrivacyActivity extends Activity {

    /**
     * Callbacks wired to the accept and refuse buttons in initView.
     */
    interface  PrivacyListener{
        void onAccept();
        void onRefuse();
    }

    private static final String privacy_name = "ly_privacy";
    private static final String privacy_agree = "agree";

    private View privacyView;

    int REQUEST_PERMISSION_CODE = 0;

    PrivacyListener privacyListener = new PrivacyListener() {
        @Override
        public void onAccept() {
            // When the permission is needed, the content is hidden and the game is started later
            // from onRequestPermissionsResult; otherwise it starts now. The flag below is saved in
            // both cases, since finish does not stop this method.
            if (shouldRequestImeiPermission()) {
                privacyView.setVisibility(View.GONE);
                PrivacyActivity.this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_CODE);
            } else {
                goGameMainActivity();
            }
            setBoolean(privacy_name, privacy_agree, true);
        }

        @Override
        public void onRefuse() {
            PrivacyActivity.this.finish();
            // finish alone would leave the process running; exit(0) ends it at once.
            System.exit(0);
        }
    };

    /**
     * Starts the game whatever the result of the permission request.
     * @param requestCode The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
     *
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and results are ignored, so a denial still leads into the game.
        goGameMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Initialised before any link can be clicked, since initView reads the URLs from
        // UrlConfig.
        UrlConfig.init(getApplication());
        //是否显示弹框
        if (shouldShowMyPrivacy()){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(getLayoutResByName("ly_privacy_fix_land"));
            initView();
        } else {
            // runOnUiThread runs the action immediately when it is already on the UI thread, as
            // onCreate is.
            runOnUiThread(this::goGameMainActivity);
        }
    }

    /**
     * Starts the game activity named by the "Beldelin.GameActivity" meta-data and closes this one.
     * */
    private void goGameMainActivity(){
        try {
            Class mainActivityClass = Class
                    .forName(ManifestUtil.getMetaString(PrivacyActivity.this, "Beldelin.GameActivity"));
            startActivity(new Intent(this, mainActivityClass));
        } catch (Exception e) {
            throw  new RuntimeException(e);
        }
        finish();
    }

    /**
     * 只有乐易版需要申请这个权限，并且版本限制在6 到 9
     * */
    private boolean shouldRequestImeiPermission(){
        if (!CommonSdkApi.isLyChannel(this)) return false;
        // The range is API 23 (M) to 28 (P) inclusive, and applies only while the permission is
        // not yet granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }
        return false;
    }

    private boolean shouldShowMyPrivacy() {
        if (!CommonSdkApi.isLyChannel(this)) return false;
        // 是否弹过弹框
        if (getBoolean(privacy_name, privacy_agree)){
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing (0, 0) turns off the close animation, so the next screen appears without a
        // transition.
        overridePendingTransition(0, 0);
    }

    private void initView() {
        privacyView = findViewById(getIdResByName("ll_content"));
        // Opaque white, with no border and a 10px corner radius.
        privacyView.setBackground(getDrawable(Color.WHITE, 0, 0, 10));
        // Each policy link opens LyWebActivity, passing a page title and one of the UrlConfig URLs
        // as the "title" and "url" extras.
        findViewById(getIdResByName("tv_user_privacy")).setOnClickListener(view -> {
            Intent intent = new Intent(PrivacyActivity.this, LyWebActivity.class);
            intent.putExtra("title", "游戏许可及服务协议");
            intent.putExtra("url", UrlConfig.userPrivacy);
            startActivity(intent);
        });
        findViewById(getIdResByName("tv_privacy_clause")).setOnClickListener(view -> {
            Intent intent = new Intent(PrivacyActivity.this, LyWebActivity.class);
            intent.putExtra("title", "个人信息及隐私保护政策");
            intent.putExtra("url", UrlConfig.personalPrivacy);
            startActivity(intent);
        });
        findViewById(getIdResByName("tv_account_logout")).setOnClickListener(view -> {
            Intent intent = new Intent(PrivacyActivity.this, LyWebActivity.class);
            intent.putExtra("title", "游戏角色删除、帐号注销功能说明");
            intent.putExtra("url", UrlConfig.logoutPrivacy);
            startActivity(intent);
        });
        findViewById(getIdResByName("tv_child_privacy")).setOnClickListener(view -> {
            Intent intent = new Intent(PrivacyActivity.this, LyWebActivity.class);
            intent.putExtra("title", "儿童隐私保护政策");
            intent.putExtra("url", UrlConfig.childPrivacy);
            startActivity(intent);
        });
        findViewById(getIdResByName("tv_account_thirdsdk")).setOnClickListener(view -> {
            Intent intent = new Intent(PrivacyActivity.this, LyWebActivity.class);
            intent.putExtra("title", "第三方信息共享清单");
            intent.putExtra("url", UrlConfig.thirdSdkList);
            startActivity(intent);
        });
        findViewById(getIdResByName("tv_refuse")).setOnClickListener(view -> {
            privacyListener.onRefuse();
        });
        findViewById(getIdResByName("tv_accept")).setOnClickListener(view -> {
            privacyListener.onAccept();
        });
    }

    private int getLayoutResByName(String name) {
        // getIdentifier returns 0 when no resource has that name, and setContentView and
        // findViewById cannot use that value.
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    private int getIdResByName(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private void setBoolean(String fileName, String key, boolean value) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    private boolean getBoolean(String fileName, String key) {
        SharedPreferences sp = getSharedPreferences(fileName, MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private GradientDrawable getDrawable(int bgColor, int borderColor, int borderWidth, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        // A width of 0 draws no stroke, which is how initView gets a borderless background.
        drawable.setStroke(borderWidth, borderColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

}
