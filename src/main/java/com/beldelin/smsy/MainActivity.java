/*
 * Hosts a Unity player inside an Android activity and gives the game a set of native services,
 * answering back through UnitySendMessage to the GameObject named in callbackGoName. At creation,
 * the manifest meta-data is copied into the static m_appconfig bundle, optional hot-load steps run
 * around loading the native libraries, and then the player view is built. Device, property and
 * locale entries are then added to m_appconfig, and SDK initialisation starts through klProxy. The
 * login, logout and purchase listeners registered on klProxy turn SDK results into Unity messages.
 * Other public methods report battery, memory, network and disk state as strings, show dialogs,
 * handle runtime permissions and drive a speech recorder that is created lazily once RECORD_AUDIO
 * is granted.
 */
package com.beldelin.smsy;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.pritatro.module_asr.KLASRManager;
import com.pritatro.module_asr.KLAudioRecognizeResultListener;
import com.pritatro.module_asr.KLAudioRecognizeStateListener;
import com.beldelin.crash.CrashHandler;
import com.beldelin.help.AssetManagerHelper;
import com.beldelin.help.FileHelp;
import com.beldelin.help.LogHelper;
import com.beldelin.kl.MyKlProxy;
import com.beldelin.mypatch.MypatchHelper;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity implements IUnityPlayerLifecycleEvents {

    /**
     * Created in onCreate only after the native libraries are loaded; every lifecycle, input and
     * memory callback below forwards to it, so it must exist before any of them runs.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Set to this in onCreate and used as the owner for runOnUiThread and dialog builders; it is
     * null until then.
     */
    Activity m_activity;
    /**
     * Both locks are held from onStart to onStop; a null value means the lock is not currently
     * held.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    /**
     * Filled in onCreate and read by GetMemoryInfo.
     */
    ActivityManager m_manger ;

    /**
     * These three values stay 0 until the first battery-changed broadcast reaches batteryReceiver,
     * and GetBatterInfo reports whatever they hold at call time.
     */
    private int m_battery_vol = 0;
    private int m_battery_tmp = 0;
    private int m_battery_status = 0;

    /**
     * onRequestPermissionsResult matches this code to create the recorder once the user grants
     * microphone access.
     */
    private static final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 1000;

    /**
     * Only writes a log entry for the purchases-updated action; every other action is ignored.
     */
    public class MainActivityReciver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.android.vending.billing.PURCHASES_UPDATED".equals(action))
            {
                Log.i(LogHelper.LogTag,"get code");
            }
        }
    }

    /**
     * Filled lazily by GetDeepLinkUrl from the current intent's data; once it is non-null, later
     * intents no longer replace it.
     */
    public Uri m_deepLink = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, so its updates cover the activity's
     * whole lifetime.
     */
    private final BatteryReceiver batteryReceiver = new BatteryReceiver();

    // 内部电池广播接收者
    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Per BatteryManager, voltage arrives in millivolts and temperature in tenths of a
            // degree Celsius; each extra falls back to 0 when the broadcast does not carry it.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // 当前电池的状态：充电中，或是已充满电
                m_battery_status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                // 获取电压
                m_battery_vol = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // 获取温度
                m_battery_tmp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            }
        }

    }


    /**
     * Initialised with the activity in onCreate; getBytes, GetFileOffset and IsAssertExit all
     * delegate to it.
     */
    AssetManagerHelper m_helper = new AssetManagerHelper();



    /**
     * onCreate attaches its login, logout and purchase listeners before initApp starts
     * initialisation, so no SDK callback can arrive without a handler.
     */
    MyKlProxy klProxy = new MyKlProxy();


    /**
     * Both are set in onCreate through String.valueOf, so a missing meta-data key leaves the text
     * "null" rather than an empty string.
     */
    private static String m_beldelin_lyname = "";
    public static String m_app_lyname = "";

    /**
     * These are filled by getAppconfig from meta-data and stay empty when the manifest has no
     * meta-data.
     */
    String m_gameversion = "";
    String m_area_name = "";
    String m_appname = "";
    public String m_packename;
    /**
     * Compared against "true" twice in onCreate: once to clear the il2cpp directory before the
     * libraries load, and once to initialise m_patch after they load.
     */
    String m_sohotload = "";
    MypatchHelper m_patch;


    /**
     * Static, so the bundle outlives a single activity instance; getAppconfig copies meta-data
     * into it only while it is empty, and getMoblieInfo adds device entries on top.
     */
    public static Bundle m_appconfig = new Bundle();
    /**
     * Returned as it stands by GetActiveTencentQuestionAireCount.
     */
    public static int activeTencentQuestionAireCount=0;

    /**
     * Target GameObject for nearly every UnitySendMessage call here; the four-argument ShowDialog
     * sends to "Main" directly, so changing this field does not redirect that dialog.
     */
    public String callbackGoName = "Main";

    /**
     * Sends the task to the background instead of finishing, so the activity stays alive after the
     * player unloads.
     */
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    /**
     * Ends the whole process, so no activity teardown after this point is guaranteed to run.
     */
    public void onUnityPlayerQuitted() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Created while the activity is being constructed on the main thread, so the no-argument
     * Handler binds to the main looper and HideyBar runs on the UI thread, which changing the
     * decor view requires.
     */
    public Handler hideyBarHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.i(LogHelper.LogTag, "handel hide bar");
                HideyBar();
            }
            super.handleMessage(msg);
        }

    };


    /**
     * Posting a message instead of calling HideyBar directly makes this safe to call from a non-UI
     * thread.
     */
    public void HideBarCall()
    {
        Log.i(LogHelper.LogTag, "HideBarCall");
        Message message = hideyBarHandler.obtainMessage();
        message.what = 1;
        message.sendToTarget();
    }


    /**
     * The dialog has no buttons and cannot be cancelled, and no reference to it is kept, so
     * nothing here can dismiss it once shown.
     */
    public void showAlert(final String message){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(m_activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });
    }


    /**
     * The order matters: configuration is read first because it controls the hot-load steps, the
     * native libraries must be loaded before the UnityPlayer is built, and the proxy listeners are
     * set before initApp triggers SDK callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(LogHelper.LogTag, "main create");
        // A window feature must be requested before any content is set, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        m_packename  = getPackageName();
        m_manger = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        m_activity = this;

        m_patch = new MypatchHelper();
        // getAppconfig has to run before SaveLog, because SaveLog decides whether to log by
        // reading the debug flag from m_appconfig.
        getAppconfig();
        SaveLog();

        // Result mapping: 0 sends OnLoginSuccess with the message, -101 sends OnLoginFailed with
        // the bare message, and any other code sends OnLoginFailed as "code|message", so code 5
        // with message "x" becomes "5|x".
        klProxy.loginlistener = new MyKlProxy.LoginListener() {
            @Override
            public void onComplete(int ret_code, String msg) {
                if (ret_code == 0) {
                    // 登录成功
                    Log.i(LogHelper.LogTag,  String.format("login sucess :%s  ",msg) );
                    UnityPlayer.UnitySendMessage(callbackGoName, "OnLoginSuccess", msg);

                    // A login screen can bring the system bars back, so a hide is queued through
                    // the handler after success.
                    Message message = hideyBarHandler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                }
                else if(ret_code==-101){
                    Log.i(LogHelper.LogTag, "login cancel:" + ret_code + "retMsg:" + msg);
                    UnityPlayer.UnitySendMessage(callbackGoName, "OnLoginFailed", msg);
                }
                else {

                    Log.i(LogHelper.LogTag, "login err:" + "retCode:" + ret_code + "retMsg:" + msg);
                    UnityPlayer.UnitySendMessage(callbackGoName, "OnLoginFailed", ret_code + "|" + msg);
                }
            }
        };

        // The proxy gets this activity as both its activity and context references before any
        // proxy call is made.
        klProxy.mainActivity = this;
        klProxy.mainContext = this;
        klProxy.roleinfo_data = null;
        klProxy.setLogoutListener(new  MyKlProxy.LogoutListener(){
            @Override
            public void onLogout(String msg) {
                UnityPlayer.UnitySendMessage(callbackGoName, "OnLogout", msg);
            }
        });

        klProxy.setPurchaseSuccessListener(new MyKlProxy.PurchaseListener(){
           @Override
           public void onComplete(int ret_code, String msg) {
               paycallback(ret_code,msg);
           }
        });

        // Clears the il2cpp directory under external files before the native libraries load, so no
        // files from a previous run remain when hot-loading is enabled.
        if(m_sohotload.equals("true"))
        {
            String il2cppdir = getExternalFilesDir("").getAbsolutePath()+"/"+"il2cpp";
            FileHelp.DelDir(il2cppdir);
        }

        Log.i(LogHelper.LogTag, "load main:");
        // "main" is loaded before "unity", and both are loaded before the UnityPlayer is
        // constructed.
        System.loadLibrary("main");
        Log.i(LogHelper.LogTag, "load unity:");
        System.loadLibrary("unity");

        if(m_sohotload.equals("true"))
        {
            // getConfigValue returns "" when the key is absent, so Init then receives an empty
            // string rather than null.
            String bootstrap = getConfigValue("smsy.sovercode");
            Log.i(LogHelper.LogTag, "load bootsrap:" + bootstrap);
            m_patch.Init(bootstrap,this);
        }

        // The player view becomes the whole content view and takes focus, so key and touch events
        // reach it.
        setContentView(mUnityPlayer = new UnityPlayer(this));
        mUnityPlayer.requestFocus();
        Log.i(LogHelper.LogTag, " onCreate");

        // Read after getAppconfig so these values come from meta-data; an absent key becomes the
        // string "null" here.
        m_beldelin_lyname = String.valueOf(m_appconfig.get("Beldelin.channel"));
        m_app_lyname = String.valueOf(m_appconfig.get("smsy.app_lyname"));
        // getMoblieInfo reads klProxy locations, so it comes after the proxy is set up; initApp
        // then starts SDK initialisation, whose result is sent to Unity.
        getMoblieInfo();
        initApp();

        HideyBar();
        m_helper.init(m_activity);



        // Battery-changed is a sticky broadcast, so registering delivers the current state right
        // away and fills the cached battery fields soon after creation.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);


    }

    /**
     * Logs where the class loader would resolve the named native library; findLibrary gives null
     * when the library cannot be found, and that is logged as "null".
     */
    public void FindSoPath(String libName)
    {
        PathClassLoader pcl = (PathClassLoader) getClassLoader();
        String pstr = pcl.findLibrary(libName);

        Log.i(LogHelper.LogTag, libName+".so:"+"  path:"+pstr);
    }


    /**
     * Combines the live current reading, in microamperes, with the values cached by
     * batteryReceiver, for example
     * {"current":-350000,"voltage":4012,"status":2,"temperature":305}, where 305 means 30.5 °C.
     * Below API 21 or on any exception it returns "".
     */
    public String GetBatterInfo()
    {
        JSONObject jsb = new JSONObject();
        String data = "";
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                BatteryManager manager = (BatteryManager) getSystemService(BATTERY_SERVICE);
                int current = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

                jsb.put("current",current);
                jsb.put("voltage",m_battery_vol);
                jsb.put("status",m_battery_status);
                jsb.put("temperature",m_battery_tmp);

                data = jsb.toString();
            }

        }catch (Exception e)
        {
            Log.i(LogHelper.LogTag,e.toString());
        }

        return data;
    }

    /**
     * Reports memory figures in whole mebibytes by integer division, so 3221225472 available bytes
     * gives availMem 3072; any exception yields "".
     */
    public String GetMemoryInfo()
    {
        JSONObject jsb = new JSONObject();
        String data = "";
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            m_manger.getMemoryInfo(mi);
            jsb.put("availMem",mi.availMem/ (1024 * 1024));
            jsb.put("totalMem",mi.totalMem/ (1024 * 1024));
            jsb.put("threshold",mi.threshold/ (1024 * 1024));
            jsb.put("lowMemory",mi.lowMemory);
            data = jsb.toString();
        }catch (Exception e)
        {
            data = "";
            Log.i(LogHelper.LogTag,"GetMemoryInfo error"+e);
        }

        return data;
    }


    /**
     * Serialises every m_appconfig entry through JSONObject.wrap, so strings, numbers and booleans
     * become JSON values; a value wrap cannot convert comes back null and its key is dropped by
     * put. Below API 19 nothing is added and the result is "{}".
     */
    public String GetDevicesInfo()
    {
        JSONObject jsb = new JSONObject();
        String data = "";
        try {
            for (String key : m_appconfig.keySet()) {
                if(Build.VERSION.SDK_INT>=19)
                    jsb.put(key,JSONObject.wrap( m_appconfig.get(key)));
            }
            data = jsb.toString();
        }catch (Exception e)
        {
            data = "";
            Log.i(LogHelper.LogTag,"GetMemoryInfo error"+e);
        }

        return data;
    }




    public void SaveLog()
    {

        // Logging only starts when Beldelin.debugMode reads "true". String.valueOf makes a boolean
        // true and the string "true" both match; a missing key gives "null", which does not.
        if("true".equals(String.valueOf(m_appconfig.get("Beldelin.debugMode")))) {
            // Once the LogHelper instance is started, the storage paths below are logged for
            // diagnosis.
            LogHelper log = LogHelper.getInstance(this);
            log.start();

            Log.i(LogHelper.LogTag, "extpath: " + getExternalFilesDir("").getAbsolutePath());
            Log.i(LogHelper.LogTag, "interpath: " + getFilesDir().getAbsolutePath());

            // getDataDir exists only from API 24, hence the guard.
            if(Build.VERSION.SDK_INT>=24)
            {
                Log.i(LogHelper.LogTag, "getDataDir: " + getDataDir().getAbsolutePath());
            }

            Log.i(LogHelper.LogTag, "Environment data: " + Environment.getDataDirectory());
        }

    }


    /**
     * The proxy hears about the stop first; the locks are released last, so none are held while
     * the activity is not visible.
     */
    @Override
    protected void onStop() {
        klProxy.onStop(this);
        super.onStop();
        OnStopWifiWakeLock();
    }

    /**
     * The system may show the bars again while the app is away, so they are hidden again each time
     * the activity resumes.
     */
    @Override
    protected void onResume() {
        Log.i(LogHelper.LogTag, "onResume");
        klProxy.onResume(this);
        super.onResume();
        mUnityPlayer.resume();
        HideyBar();
    }

    /**
     * The player is paused after the framework's own onPause, and the proxy is told before both.
     */
    @Override
    protected void onPause() {
        Log.i(LogHelper.LogTag, "onPause");
        klProxy.onPause(this);
        super.onPause();
        mUnityPlayer.pause();
    }

    /**
     * Locks are taken on every start and released in onStop, so they are held only while the
     * activity is visible.
     */
    @Override
    protected void onStart() {
        Log.i(LogHelper.LogTag, "onStart");
        klProxy.onStart(this);
        super.onStart();
        OnStartWifiWakeLock();
    }

    @Override
    protected void onRestart() {
        Log.i(LogHelper.LogTag, "onRestart");
        super.onRestart();
        klProxy.onRestart(this);
    }


    /**
     * The recorder is released and the battery receiver unregistered before the player quits,
     * mirroring what onCreate and InitRecord set up.
     */
    @Override
    protected void onDestroy() {
        Log.i(LogHelper.LogTag, "onDestroy begin");

        if(record!=null)
            record.release();
        klProxy.onDestroy(this);
        unregisterReceiver(batteryReceiver);
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Log.i(LogHelper.LogTag, "onLowMemory");
        super.onLowMemory();

        mUnityPlayer.lowMemory();
    }

    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL reaches the player; every other level is only logged.
     */
    @Override
    public void onTrimMemory(int level) {
        Log.i(LogHelper.LogTag, "onTrimMemory:"+level);
        super.onTrimMemory(level);

        if(level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(LogHelper.LogTag, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Pass on the focus changed event to the player.
        mUnityPlayer.windowFocusChanged(hasFocus);
    }


    /**
     * The proxy receives every activity result, whatever its request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        klProxy.onActivityResult(this,requestCode,resultCode,data);
    }

    /**
     * setIntent makes later getIntent calls return the new intent; GetDeepLinkUrl reads it only
     * while m_deepLink is still null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        klProxy.onNewIntent(this,intent);
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * All key and motion events go to the player and its return value is used as is, so the back
     * key does not finish the activity by default.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return super.dispatchGenericMotionEvent(ev);
    }

    /**
     * ACTION_MULTIPLE events, which carry repeated keys or a character string, go straight to the
     * player; all other key events follow normal dispatch and so reach onKeyDown or onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }




    /**
     * Below API 23, permissions are granted at install, so this returns true. From API 23 up, it
     * is true only when checkSelfPermission returns PERMISSION_GRANTED.
     */
    public boolean havePremisionRight(String permision) {
        ApplicationInfo appInfo = null;
        int targetVer = 23;
        Context mContext = getApplicationContext();
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pack = pm.getPackageInfo(mContext.getPackageName(), 0);
            appInfo = pack.applicationInfo;
            targetVer = appInfo.targetSdkVersion;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i(LogHelper.LogTag, "hadVoiceRight error:" + e);
            targetVer = 23;
        }
        Log.i(LogHelper.LogTag, "hadVoiceRight:" + targetVer + "===" + Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(permision) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else
            return true;
    }

    /**
     * Accepts several permissions joined by "|", so
     * "android.permission.CAMERA|android.permission.RECORD_AUDIO" requests both in one batch under
     * coderight; split with limit 0 drops trailing empty parts, and results arrive in
     * onRequestPermissionsResult.
     */
    public void requestRight(String rightname, int coderight) {
        Log.i(LogHelper.LogTag, "request right");
        String[] rights = rightname.split("\\|",0);
        ActivityCompat.requestPermissions(m_activity,rights,coderight);
    }

    /**
     * Opens the system details page for this package, where the user can grant permissions by
     * hand.
     */
    public void GotoSet() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * From the framework: false before the first request and after the user chose not to be asked
     * again, and true after a plain denial.
     */
    public boolean PermissionNeedRationale(String permision)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(this,permision);
    }

    /**
     * Each permission is reported to Unity as "code|permission|result", where 0 means granted and
     * -1 means denied, for example "1000|android.permission.RECORD_AUDIO|0"; an interrupted
     * request has empty arrays and sends nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(LogHelper.LogTag,"onRequestPermissionsResult:"+requestCode);
        // The recorder is created before Unity hears of the grant, so a StartRecord issued when
        // that message arrives finds it ready.
        if(requestCode == RECORD_AUDIO_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            InitRecord();
        }

        for(int i = 0;i<permissions.length;i++)
        {
            UnityPlayer.UnitySendMessage(callbackGoName, "onRequestPermissionsResult", requestCode+"|"+permissions[i]+"|"+grantResults[i]);
        }
    }


    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }


    /**
     * The new flags are ORed onto the current visibility so existing flags survive; each flag is
     * added only on the API level the code pairs it with, and any exception is logged and
     * swallowed.
     */
    public void HideyBar() {
        try {
            Log.i(LogHelper.LogTag, "begin hide system bar");
            int uiOption = 0;

            if (Build.VERSION.SDK_INT < 14) {
                Log.i(LogHelper.LogTag, "sdk is small can't hide");
                return;
            }

            uiOption = this.m_activity.getWindow().getDecorView().getSystemUiVisibility();

            if (Build.VERSION.SDK_INT >= 14) {
                uiOption = uiOption | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= 16) {
                uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if (Build.VERSION.SDK_INT >= 18) {
                uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            this.m_activity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        } catch (Exception ex) {
            Log.i(LogHelper.LogTag, "hidebar:" + ex);
        }
    }

    /**
     * Runs only while m_appconfig is empty, so meta-data is copied at most once per process;
     * getBoolean gives false when the key is missing or does not hold a boolean.
     */
    void getAppconfig()
    {
        if(m_appconfig.isEmpty()) {
            try {
                final PackageManager packageManager = getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null && !(info.metaData.isEmpty())) {
                    m_appconfig.putAll(info.metaData);
                    m_gameversion = getConfigValue("smsy.gameversion");
                    m_area_name = getConfigValue("smsy.area_name");
                    m_sohotload = getConfigValue("smsy.sohotload");
                    m_unitypermission = m_appconfig.getBoolean("unityplayer.SkipPermissionsDialog");
                }
            } catch (Exception e) {
                Log.i(LogHelper.LogTag, " getAppconfig error:" + e);
            }
        }
    }


    /**
     * versionCode is used below API 28 and the long version code from then on; when either read
     * throws, the result is "0".
     */
    public String getVersionCode(PackageInfo info)
    {
        long vercode = 0;
        if(Build.VERSION.SDK_INT < 28) {
            try {
                vercode = info.versionCode;
            }catch (Exception e)
            {
                Log.i(LogHelper.LogTag,e.toString());
            }
        }
        else
        {
            try {
                vercode = info.getLongVersionCode();
            }catch (Exception e)
            {
                Log.i(LogHelper.LogTag,e.toString());
            }

        }

        return ""+vercode;
    }

    /**
     * GetPropInfo runs first so its property entries are already in m_appconfig when GetCpuName
     * reads them; one exception stops the remaining puts, leaving later keys unset.
     */
    protected void getMoblieInfo() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            m_appname = pi.applicationInfo.loadLabel(getPackageManager()).toString();
            GetPropInfo();


            m_appconfig.putString("vername", pi.versionName);
            m_appconfig.putString("vercode", getVersionCode(pi));
            m_appconfig.putString("packagename", pi.packageName);
            m_appconfig.putString("appname", m_appname);


            m_appconfig.putString("country", Locale.getDefault().getCountry()); // 国家
            m_appconfig.putString("lang_code", Locale.getDefault().getLanguage());
            m_appconfig.putString("brand", Build.BRAND);
            m_appconfig.putString("device", Build.DEVICE);
            m_appconfig.putString("product", Build.PRODUCT);
            m_appconfig.putString("sdk", Integer.toString(Build.VERSION.SDK_INT));
            m_appconfig.putString("model", Build.MODEL);
            m_appconfig.putString("cpu_name", GetCpuinfoName());
            m_appconfig.putString("deviceType", Build.TYPE);
            // The proxy's current location strings are stored too, so GetDevicesInfo and
            // getConfigValue can report them.
            m_appconfig.putString("beldelin_area",klProxy.getLocation());
            m_appconfig.putString("beldelin_systemlocation",klProxy.getSystemLocation());
            Log.i(LogHelper.LogTag, "appconfig:" + m_appconfig.toString());
            Log.i(LogHelper.LogTag, "new_cpuname:" + GetCpuName());
        } catch (Exception ex) {
            Log.i(LogHelper.LogTag, ex.toString());
        }
    }

    /**
     * Joins five config values with "|", each "" when missing, so a cpu_name of "abc-soc" and a
     * board.platform of "kona" give "abc-soc|||kona|".
     */
    public String GetCpuName()
    {
        try
        {
            String platform = getConfigValue("cpu_name")+"|"+getConfigValue("ro.config.cpu_info_display")+"|"+ getConfigValue("ro.soc.model")+"|"+ getConfigValue("ro.board.platform")+"|"+ getConfigValue("ro.product.vendor.device");
            return platform;
        }
        catch (Exception e)
        {
            Log.i(LogHelper.LogTag,"getCpuName err"+e);
            return "";
        }
    }


    /**
     * Returns the first "Hardware" entry of /proc/cpuinfo with runs of whitespace and commas
     * turned into "-" and lowercased, so "Foo Bar, Inc" becomes "foo-bar-inc"; without such an
     * entry, or on any error, it returns "".
     */
    public String GetCpuinfoName()
    {
        try
        {
            //Hardware
            String filestr = "/proc/cpuinfo";

            FileReader reader = new FileReader(filestr);
            BufferedReader in = new BufferedReader(reader);

            String line = null;
            while ((line = in.readLine()) != null) {
                // The colon needs whitespace on both sides, and the limit of 2 keeps any later
                // colons inside the value.
                String[] data = line.split("\\s+:\\s+", 2);
                if (data.length < 2) continue;
                String key = data[0].trim();
                String value = data[1].trim();
                if (key.equals("Hardware")) {
                    String retstr = value.replaceAll("[\\s,]+","-");
                    retstr = retstr.toLowerCase();
                    Log.i(LogHelper.LogTag,key+":"+retstr);

                    in.close();
                    return retstr;
                }
            }
            in.close();
        }
        catch (Exception e)
        {
            Log.i(LogHelper.LogTag,"getCpuName err"+e);
            return "";

        }
        return "";
    }

    /**
     * Parses getprop output lines of the form "[key]: [value]" and keeps only four CPU-related
     * keys, normalised the same way as GetCpuinfoName, as string entries in m_appconfig.
     */
    public void GetPropInfo() {
        try {
            Process m_process = null;
            BufferedReader br = null;
            m_process = Runtime.getRuntime().exec("getprop");
            br = new BufferedReader(new InputStreamReader(m_process.getInputStream()));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }

                // "[ro.board.platform]: [kona]" splits into "[ro.board.platform" and "kona]", and
                // stripping the brackets then gives key ro.board.platform and value kona.
                String[] data = line.split("\\]\\s*:\\s*\\[", 2);
                if (data.length < 2) continue;
                // Brackets are removed throughout each part, so brackets that belong inside a
                // value are lost as well.
                String key = data[0].replaceAll("[\\[\\]]", "").trim();
                String value = data[1].replaceAll("[\\[\\]]", "").trim();

                if (key.equals("ro.board.platform") || key.equals("ro.soc.model") || key.equals("ro.config.cpu_info_display")
                            || key.equals("ro.product.vendor.device"))
                    {
                        value = value.replaceAll("[\\s,]+", "-");
                        value = value.toLowerCase();
                        m_appconfig.putString(key, value);
                    }
            }
            br.close();
        } catch (Exception e) {
            Log.i(LogHelper.LogTag, "GetPropInfo err" + e);
        }
    }



    /**
     * Schedules the launch intent 500 ms ahead with AlarmManager, which belongs to the system and
     * fires after this process is gone, then finishes and kills the process. FLAG_IMMUTABLE is
     * required for PendingIntents targeting API 31 and later.
     */
    public void doRestart() {
        int delaytime = 500;
        Log.i(LogHelper.LogTag , "========restart " + delaytime);
        Intent intent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delaytime, restartIntent);
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * SDK_INT is read here only for the log entry; the work is done by initSDk.
     */
    public void initApp() {
        final int SDK_INT = Build.VERSION.SDK_INT;

        Log.i(LogHelper.LogTag, " initApp:" + SDK_INT);
        initSDk();
    }


    /**
     * On success, the "data" object inside retmsg is forwarded, so '{"data":{"order":"A1"}}' sends
     * '{"order":"A1"}'; a parse failure or missing "data" is only logged and Unity hears nothing.
     * Any non-zero code sends paycallbackFail with the code.
     */
    public void paycallback(int retcode, String retmsg) {
        if (retcode == 0) {
            try {
                Log.i(LogHelper.LogTag, "paycallback: retcode:" + retcode + " retmsg:" + retmsg);
                JSONTokener jt = new JSONTokener(retmsg);
                JSONObject obj = new JSONObject(jt);
                JSONObject Ntfobj = obj.getJSONObject("data");
                UnityPlayer.UnitySendMessage(callbackGoName, "paycallback", Ntfobj.toString());

            } catch (Exception ex) {
                Log.i(LogHelper.LogTag, "Purchase fail:" + ex);
            }

        } else {
            UnityPlayer.UnitySendMessage(callbackGoName, "paycallbackFail", String.valueOf(retcode));
        }
    }

    /**
     * Wi-Fi is detected by network type, and mobile generations by the listed subtypes only; any
     * other mobile subtype, LTE among them, falls to "none", the same as having no active network.
     */
    public String GetNetType() {
        String nettype = "none";
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null) {
            nettype = "none";
        } else if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            nettype = "wifi";
        } else if (network.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
            nettype = "sTwoG";
        } else if (network.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0
                || network.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A
                || network.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B) {
            //3g
            nettype = "sThreeG";
        } else if (network.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
                || network.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
            nettype = "TwoG";
        } else if (network.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS
                || network.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA) {
            nettype = "lThreeG";
        } else {
            nettype = "none";
        }
        return nettype;

    }

    /**
     * The FLAG_GRANT_READ_URI_PERMISSION flag lets the installer open the content URI; NEW_TASK is
     * set so the installer starts in its own task.
     */
    public void OpenApkFile(String filepath) {
        Log.i(LogHelper.LogTag, "DownLoadAndInstall:" + filepath);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 a file:// URI may not leave the app, so the installer gets a content URI.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filepath))
                : Uri.parse("file://" + filepath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Buttons are created with null listeners and replaced after show(), because getButton returns
     * them only once the dialog is shown. Replacing a button's listener also stops automatic
     * dismissal, hence the explicit dismiss calls. Results are sent as "context|1" for positive,
     * "|2" for negative and "|3" for neutral; a cancel sends nothing, and only cancelflag "false"
     * disables cancelling.
     */
    public void ShowDialog(final String cancelflag, final String title, final String desc, final String btnsmall, final String btnget, final String btntip, final String context)
    {
        Log.i(LogHelper.LogTag, title+"|"+cancelflag+"|"+btnsmall+"|"+btnget+"|"+btntip+"|"+context);
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dg = new AlertDialog.Builder(m_activity)
                        .setTitle(title)
                        .setMessage(desc)
                        .setPositiveButton(btnsmall, null)
                        .setNeutralButton(btntip,null)
                        .setCancelable(!cancelflag.equals("false"))
                        .setNegativeButton(btnget, null);
                AlertDialog dialog = dg.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UnityPlayer.UnitySendMessage(callbackGoName, "OnDialogResult",context+"|"+1);
                        dialog.dismiss();
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UnityPlayer.UnitySendMessage(callbackGoName, "OnDialogResult",context+"|"+2);
                        dialog.dismiss();
                    }
                });

                if(!btntip.equals("")) {
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UnityPlayer.UnitySendMessage(callbackGoName, "OnDialogResult", context + "|" + 3);
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
                    // With no tip text the neutral button is hidden, so the dialog shows only two
                    // buttons.
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Not cancelable; the negative button sends "1" and the positive button "0"; an empty title or
     * right-button label leaves that part out of the dialog.
     */
    public void ShowDialog(final String title, final String content, final String btnleft,final String btnright) {
        Log.i(LogHelper.LogTag, "ShowDialog");
        final Activity sender = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface aLertDialog, int aWhich) {
                        // 1 for the negative button, 0 otherwise
                        String result = "" + (aWhich == DialogInterface.BUTTON_NEGATIVE ? 1 : 0);
                        UnityPlayer.UnitySendMessage("Main", "OnDialogResult", result);
                        aLertDialog.dismiss();
                    }
                };
                AlertDialog.Builder dlg = new AlertDialog.Builder(sender);
                dlg.setCancelable(false);
                dlg.setMessage(content).setPositiveButton(btnleft, cl);
                if (!title.equals("")) {
                    dlg.setTitle(title);
                }
                if (!btnright.equals("")) {
                    dlg.setNegativeButton(btnright, cl);
                }
                dlg.create().show();

            }
        });
    }


    public byte[] getBytes(String filename) {
        Log.i(LogHelper.LogTag, "getBytes:");
        return m_helper.getBytes(filename);
    }

    public String GetFileOffset(String filename) {
        Log.i(LogHelper.LogTag, "getOffset:");
        String ret = m_helper.GetFileOffset(filename);
        Log.i(LogHelper.LogTag, "getOffset:" + ret);
        return ret;
    }

    public boolean IsAssertExit(String filename) {
        return m_helper.isFileExists(filename);
    }

    /**
     * "all" returns Bundle.toString output, which is not JSON; a missing key returns "", and any
     * other value goes through String.valueOf, so a meta-data integer 3 becomes "3".
     */
    public String getConfigValue(String key) {
        if (key.equals("all")) {
            return m_appconfig.toString();
        }
        return m_appconfig.get(key)==null?"":String.valueOf(m_appconfig.get(key));
    }

    /**
     * These read the resources configuration's locale, which can differ from the default Locale
     * stored in m_appconfig at startup.
     */
    public String getnativelocation() {
        return getResources().getConfiguration().locale.getCountry();
    }

    public String getnativeSystemLan(){
        return getResources().getConfiguration().locale.getLanguage() ;
    }

    /**
     * Per the framework, startActivity throws when no installed app can handle the URL.
     */
    public void StartUrlByActive(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Set from the unityplayer.SkipPermissionsDialog meta-data in getAppconfig; it stays false
     * when that key is missing.
     */
    public boolean m_unitypermission = false;

    /**
     * With false, the exception is thrown on the caller's thread; with true, it is thrown on a new
     * thread named test_java_thread and goes to that thread's uncaught-exception handling instead
     * of the caller.
     */
    public static void TestJavaCrash(boolean istrhead) throws RuntimeException
    {
        if(istrhead == false)
        {
            throw new RuntimeException("test java exception");
        }
        else {
            Thread t = new Thread() {
                public void run() {
                    throw new RuntimeException("test java exception");
                }
            };

            t.setName("test_java_thread");
            t.start();
        }
    }

    /**
     * Always takes the background-thread path, so the caller returns normally.
     */
    public void TestJavaCrash()
    {
        Log.i(LogHelper.LogTag, "TestJavaCrash");
        TestJavaCrash(true);
    }

    public void TestNativeCrash()
    {
        Log.i(LogHelper.LogTag, "TestJavaCrash");
        CrashHandler.makeNativeCrash();
    }

    /**
     * Logs the JNI version from CrashHandler before making the same native crash call as
     * TestNativeCrash.
     */
    public void KLCrashTestNative()
    {
        Log.i(LogHelper.LogTag, "KLCrashestNative:"+CrashHandler.getJniVersion());
        CrashHandler.makeNativeCrash();
    }

    /**
     * The data URI of the current intent is read only while m_deepLink is null; once cached, it is
     * returned on every call, and "" is returned when there is no data or an exception occurs.
     */
    public String GetDeepLinkUrl(){
        try {
            if (m_deepLink == null)  // 说明不是 scheme 唤醒 APP
            {
                Intent intent = this.getIntent();
                intent.getAction();
                m_deepLink = intent.getData();
            }
            if(m_deepLink == null)
                return "";

            m_deepLink.getPathSegments();
            Log.i(LogHelper.LogTag," scheme:"+m_deepLink.getScheme()+" host:"+m_deepLink.getHost()+" path:"+m_deepLink.getPath()+" uridata:"+m_deepLink.toString());
            return m_deepLink.toString();
        }
        catch (Exception e)
        {
            Log.i(LogHelper.LogTag,"GetDataFromBrower:"+e);
            return "";
        }
    }


    /**
     * An image is attached only when imgPath names an existing regular file, shared as a content
     * URI from API 24 and a file URI below it; the subject and text are always added, and the
     * chooser shows activityTitle.
     */
    public void shareMsg(String activityTitle, String msgTitle, String msgText,
                         String imgPath) {
        try {
            Log.i(LogHelper.LogTag, "shareMsg:activityTitle " + activityTitle + " msgTitle" + msgTitle + " msgText" + msgText + " imgPath" + imgPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (imgPath == null || imgPath.equals("")) {
                intent.setType("text/plain");
            } else {
                File f = new File(imgPath);
                if (f.exists() && f.isFile()) {
                    intent.setType("image/jpg");
                    Uri u = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f)
                            : Uri.fromFile(f);
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                }
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, activityTitle));
        } catch (Exception e) {
            Log.i(LogHelper.LogTag, "shredder:" + e);
        }
    }

    /**
     * API 26 and up use the official package extra for the notification page, API 21 to 25 pass
     * the package and uid under the keys this code lists, and older versions fall back to the app
     * details page.
     */
    public void goToSetting()
    {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 26) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.i(LogHelper.LogTag, "NotificationManagerCompat:" + e);
        }
    }


    public String getSystemLocation()
    {
        return klProxy.getSystemLocation();
    }

    public String getSystemLang()
    {
        return klProxy.getSystemLang();
    }


    public void setkunlunLocation(String location)
    {
        klProxy.setLocation(location);
    }

    public String getkunlunLocation()
    {
        return klProxy.getLocation();
    }

    public void SetLoginType(String typestr)
    {
        klProxy.SetLoginType(typestr);
    }

    public void Login() {
        Log.i(LogHelper.LogTag, "klLogin");
        klProxy.doLogin();
    }

    public void ShowWeb(String url) {
        Log.i(LogHelper.LogTag, "ShowWeb:"+url);
        klProxy.ShowWeb(url);
    }


    public void Relogin(){
        Log.i(LogHelper.LogTag, "Relogin:");
        klProxy.reLogin();
    }


    public void LogOut()
    {
        Log.i(LogHelper.LogTag, "LogOut:");
        klProxy.doLogout();
    }

    public void Exit()
    {
        Log.i(LogHelper.LogTag, "Exit:");
        finish();
    }

    public void SetBeldelinServerId(String serverSteam)
    {
        Log.i(LogHelper.LogTag, "SetBeldelinServerId:"+serverSteam);
        klProxy.setBeldelinServerId(serverSteam);
    }
    /**
     * Passes empty product info and good type; this completion callback only logs, and the
     * messages Unity receives for a purchase come from paycallback, which onCreate registers as
     * the proxy's purchase-success listener.
     */
    public void doPay(final String productId, final int currencyAmount, final String extnInfo,final int rateAmount)
    {
        Log.i(LogHelper.LogTag, "dopaykl:"+productId + "price:"+currencyAmount+ "mark:"+extnInfo+ "ratio:"+rateAmount);

        klProxy.purchase(this, productId, "", "", currencyAmount, rateAmount, extnInfo,
                new MyKlProxy.PurchaseDialogListener(){
                    @Override
                    public void onComplete(int retcode, String msg) {
                        Log.i(LogHelper.LogTag, "dopaykl onComplete retcode:"+retcode +"msg:"+msg);
                    }
                });

    }

    /**
     * Same route as the shorter overload, but the product info and good type are passed through to
     * the proxy.
     */
    public void doPay(final String productId,final  String product_info,final String good_type,final int currencyAmount, final String extnInfo,final int rateAmount)
    {
        Log.i(LogHelper.LogTag, "dopay:"+productId + " %price:"+currencyAmount + " %godsid:"+product_info+" %mark:"+extnInfo + " %ratio:"+rateAmount+ " %good_type:"+good_type);


        klProxy.purchase(this,productId,product_info,good_type,currencyAmount, rateAmount, extnInfo,new MyKlProxy.PurchaseDialogListener() {
            @Override
            public void onComplete(int retCode, String msg) {
                Log.i(LogHelper.LogTag, "dopaykl onComplete: "+retCode + "arg1:"+msg);
            }
        });
    }


    /**
     * On confirmation the activity finishes; on cancel, the hide request goes through the handler,
     * so HideyBar runs on the main thread whatever thread the callback uses.
     */
    public void Quit(String exitHead,String exitMessage,String exitTip)
    {
        Log.i(LogHelper.LogTag, "Quit:");
        klProxy.exit(exitHead,exitMessage,exitTip,new MyKlProxy.ExitCallback() {
            @Override
            public void onComplete() {
                finish();
            }

            @Override
            public void onCancel() {
                Message message = hideyBarHandler.obtainMessage();
                message.what = 1;
                message.sendToTarget();
            }
        });
    }

    public void SubmitRoleInfo(String productId,    String jsondata)
    {
        klProxy.submitRoleInfo(productId, jsondata);
    }

    public int GetindugleTime()
    {
        return klProxy.getIndulgeTime();
    }


    /**
     * If the proxy reports it is already initialised, OnSDKInitComplete with "0" is sent at once;
     * otherwise a retCode of 0 sends OnSDKInitComplete, and any other code sends OnInitFailed with
     * that code.
     */
    public void initSDk() {
        if(klProxy.hasInit)
        {
            Log.i(LogHelper.LogTag, "has init");
            UnityPlayer.UnitySendMessage(callbackGoName, "OnSDKInitComplete", "0");
        }
        else {
            Log.i(LogHelper.LogTag, "begin init sdk:" + "callbackname:" + callbackGoName);
            klProxy.init(new MyKlProxy.initCallback() {
                @Override
                public void onComplete(int retCode, Object o) {
                    Log.i(LogHelper.LogTag, "init sdk ok:" + retCode);
                    if (retCode == 0) {
                        UnityPlayer.UnitySendMessage(callbackGoName, "OnSDKInitComplete", String.valueOf(retCode));
                    } else {
                        UnityPlayer.UnitySendMessage(callbackGoName, "OnInitFailed", String.valueOf(retCode));
                    }
                }
            });
        }
    }

    public void SetProductArea(String areaCode){
        Log.i(LogHelper.LogTag, "SetProductArea:"+areaCode);
        klProxy.SetProductArea(areaCode);
    }

    public String GetProductArea(){
        String area =klProxy.GetProductArea();
        Log.i(LogHelper.LogTag, "GetProductArea:"+area);
        return area;
    }

    public boolean CheckUid(String uid) {
        return klProxy.CheckUid(uid);
    }

    public void ShowReLogin(){
        klProxy.showReLogin();
    }

    /**
     * Below API 23 this returns true. For apps targeting 23 or later, the plain runtime check
     * decides; for older targets, PermissionChecker is used because it also looks at the app-op
     * state a user can revoke for legacy apps.
     */
    public boolean HasPermission(String permission)
    {
        ApplicationInfo appInfo = null;
        int targetVer = 23;
        Context mContext = getApplicationContext();
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pack = pm.getPackageInfo(mContext.getPackageName(), 0);
            appInfo = pack.applicationInfo;
            targetVer = appInfo.targetSdkVersion;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i(LogHelper.LogTag, "hadVoiceRight error:" + e);
            targetVer = 23;
        }
        Log.i(LogHelper.LogTag, "hadVoiceRight:" + targetVer + "===" + Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if(targetVer>=23) {
                if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            }
            else
            {
                if (PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            }
        } else
            return true;
    }

    /**
     * Skips the request when the permission is already granted; otherwise it asks for just this
     * one permission, and the answer comes back through onRequestPermissionsResult with reqcode.
     */
    public void RequestPermission(String permission,int reqcode)
    {
        if(HasPermission(permission))
            return;

        String[] permissions = new String[1];
        permissions[0] = permission;
        ActivityCompat.requestPermissions(this, permissions, reqcode);
    }

    public String GetDnsIp(String host){
        String dnsip =klProxy.GetDnsip(host);
        Log.i(LogHelper.LogTag, "GetDnsIp:"+host+" ip:"+dnsip);
        return dnsip;
    }

    public String GetOpenUDID(){
        return klProxy.GetOpenUDID();
    }

    //返回磁盘空余容量
    public long GetFreeDiskSpace()
    {
        // The space is measured on the data partition and counts only bytes available to the app;
        // -1 means API below 18 or a StatFs failure.
        Log.i(LogHelper.LogTag, "GetFreeDiskSpace");
        long result = -1;
        try {
            File root = Environment.getDataDirectory();

            StatFs sf = new StatFs(root.getPath());
            if(Build.VERSION.SDK_INT>=18) {
                result = sf.getAvailableBytes();
            }
        }catch (Exception e)
        {
            Log.i(LogHelper.LogTag, "GetFreeDiskSpace err "+e);
        }
        return result;
    }

    /**
     * QuestionBrowser receives the title and URL as "title" and "url" extras.
     */
    public void ShowTencentQuestiongAire(String title, String url)
    {
        Intent i = new Intent(this, QuestionBrowser.class);
        i.putExtra("title",title);
        i.putExtra("url",url);
        startActivity(i);
    }

    public int GetActiveTencentQuestionAireCount()
    {
        return activeTencentQuestionAireCount;
    }

    public String GetTencentQuestionAireState()
    {
        return "";
    }

    /**
     * Each lock is created and acquired only when its field is null, so repeated starts do not
     * stack acquisitions; from API 29 the Wi-Fi lock uses low-latency mode, and the partial wake
     * lock keeps the CPU running while the screen is off.
     */
    public void OnStartWifiWakeLock()
    {
        if(wifiLock== null) {
            WifiManager wifimg = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int wifilockmode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
            if (Build.VERSION.SDK_INT >= 29) {
                wifilockmode = WifiManager.WIFI_MODE_FULL_LOW_LATENCY;
            }

            wifiLock = wifimg.createWifiLock(wifilockmode, LogHelper.LogTag);
            wifiLock.acquire();
        }

        if(wakeLock == null)
        {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,LogHelper.LogTag);
            wakeLock.acquire();
        }
    }

    /**
     * The fields are cleared after release, so the next OnStartWifiWakeLock creates and acquires
     * new locks.
     */
    public void OnStopWifiWakeLock()
    {
        if(wifiLock!=null)
        {
            wifiLock.release();
            wifiLock = null;
        }

        if(wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
    }

    //ASR

    public KLASRManager record = null;



    /**
     * Without the permission, this only starts a request and returns; the grant comes back to
     * onRequestPermissionsResult, which calls it again. An existing recorder is kept, so at most
     * one is ever created.
     */
    public void InitRecord()
    {
        if(!HasPermission(Manifest.permission.RECORD_AUDIO)) {
            Log.d(LogHelper.LogTag, "InitRecord2");
            RequestPermission(Manifest.permission.RECORD_AUDIO, RECORD_AUDIO_PERMISSION_REQUEST_CODE);
            return;
        }

        if(record!=null)
            return;

        // Only the final results reach Unity, as OnSuccess with the recognised text and OnFailure
        // with the error message; slice, segment and state callbacks are only logged.
        KLAudioRecognizeResultListener callBackRecognizeResultListener = new KLAudioRecognizeResultListener() {
            @Override
            public void onSliceSuccess(String msg, int seq) {
                Log.d(LogHelper.LogTag,"onSliceSuccess: seq: " + seq + " message:" + msg);

            }

            @Override
            public void onSegmentSuccess(String msg, int seq) {
                Log.d(LogHelper.LogTag,"onSliceSuccess: seq: " + seq + " message:" + msg);
            }

            @Override
            public void onSuccess(String result) {
                Log.d(LogHelper.LogTag,"onSuccess: result: " + result);
                UnityPlayer.UnitySendMessage(callbackGoName, "OnSuccess", result);
            }

            @Override
            public void onFailure(int httpCode, String message, String result) {
                Log.d(LogHelper.LogTag,"onFailure: errCode: " + httpCode + " errMessage:" + message + " response:" + result);
                UnityPlayer.UnitySendMessage(callbackGoName, "OnFailure", message);
            }
        };

        KLAudioRecognizeStateListener stateListener = new KLAudioRecognizeStateListener() {

            @Override
            public void onStartRecord() {
                Log.d(LogHelper.LogTag,"onStartRecord");
            }

            @Override
            public void onStopRecord() {
                Log.d(LogHelper.LogTag,"onStopRecord");
            }

            @Override
            public void onSilentDetectTimeOut() {
                Log.d(LogHelper.LogTag,"onSilentDetectTimeOut");
            }

            @Override
            public void onVoiceDb(float db) {
                Log.d(LogHelper.LogTag,"onVoiceDb:"+db);
            }
        };
        // The recorder is built with this activity, the language string as it stands and both
        // listeners, and is released in onDestroy.
        record = new KLASRManager(this,"16k_zh",callBackRecognizeResultListener,stateListener);
    }

    /**
     * When the permission is still missing, InitRecord leaves record null and this returns without
     * recording; a grant creates the recorder but does not start it, so the caller must call
     * again.
     */
    public void StartRecord()
    {
        InitRecord();

        if(record == null)
            return;

        record.startRecord();
    }

    /**
     * Like StartRecord, this first makes sure a recorder exists, and it does nothing while
     * permission is still missing.
     */
    public void StopRecord()
    {
        InitRecord();
        if(record == null)
            return;
        record.stopRecord();
    }

    public void CancelRecord()
    {
        InitRecord();

        if(record == null)
            return;

        record.cancelRecord();
    }
}
