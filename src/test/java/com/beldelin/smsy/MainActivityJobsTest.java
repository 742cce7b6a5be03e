/*
 * Calls MainActivity's methods as the game's scripts do and checks their results through
 * Robolectric shadows, started intents and messages to Unity. The device queries, dialogs,
 * permissions, voice recording, assets, intents, file sharing, restart, wake locks and hotload
 * patching each run in a fresh activity. A static config cleared before each test makes every
 * activity reread the meta-data. Crashes that end the process run in a separate JVM through
 * runStart; the debug log and Java crash tests poll for results that other threads produce.
 */
package com.beldelin.smsy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;

import com.beldelin.help.AssetManagerHelper;
import com.beldelin.help.FileHelp;
import com.beldelin.start.AppStart;
import com.pritatro.module_asr.KLASRManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** MainActivity's own calls, as the game's scripts make them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest extends AppTest {

    /** MainActivity reads the meta-data into a static once per process; each test starts afresh. */
    @org.junit.Before
    public void freshConfig() {
        MainActivity.m_appconfig.clear();
    }

    @Test
    public void deviceInfoAndConfig() throws Exception {
        MainActivity main = startMain().get();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 352);
        // A sticky battery broadcast is what GetBatterInfo reads; the temperature, 352, comes back
        // unscaled.
        main.sendStickyBroadcast(battery);
        idle();
        assertEquals(352, new JSONObject(main.GetBatterInfo()).getInt("temperature"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3221225472L;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // totalMem is reported in MiB: 3221225472 / 1048576 = 3072.
        assertEquals(3072, new JSONObject(main.GetMemoryInfo()).getInt("totalMem"));
        assertEquals("1290", new JSONObject(main.GetDevicesInfo()).getString("Beldelin.productId"));
        // getprop's stand-in (stubs/bin) gives the ro.* values; the first comes from /proc/cpuinfo
        assertTrue(main.GetCpuName(), main.GetCpuName().endsWith("|mediatek-helio-p35-octa-core-2.3ghz|helio-p35|mt6765|stand-in-phone"));
        assertTrue(main.GetFreeDiskSpace() >= 0);
        assertEquals("1.103.061221", main.getConfigValue("smsy.gameversion"));
        // An unknown key gives an empty string, and "all" returns the whole config.
        assertEquals("", main.getConfigValue("no.such.key"));
        assertTrue(main.getConfigValue("all").contains("smsy.area_name"));
        assertEquals(main.getResources().getConfiguration().locale.getCountry(), main.getnativelocation());
        assertEquals(main.getResources().getConfiguration().locale.getLanguage(), main.getnativeSystemLan());
        // The regex rejects any whitespace, comma or upper-case letter in the name.
        assertFalse(main.GetCpuinfoName().matches(".*[\\s,A-Z].*"));
        assertNotNull(main.GetNetType());
    }

    @Test
    public void dialogsReportTheirButtons() {
        MainActivity main = startMain().get();
        // The empty neutral text hides that button. The negative click reports the context and the
        // button as "ctx|2".
        main.ShowDialog("true", "t", "d", "ok", "get", "", "ctx");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("ctx|2", last("OnDialogResult"));
        // The four-argument form reports a negative click as "1" with no context.
        main.ShowDialog("", "c", "left", "right");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1", last("OnDialogResult"));
        main.showAlert("updating");
        idle();
        // showAlert's dialog cannot be cancelled.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void permissionsAndVoice() {
        MainActivity main = startMain().get();
        assertFalse(main.HasPermission(Manifest.permission.RECORD_AUDIO));
        main.StartRecord();
        // StartRecord asks for RECORD_AUDIO first when it is not yet granted.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The request code, the permission and the result 0 are forwarded to Unity joined by '|'.
        main.onRequestPermissionsResult(1000, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals("1000|android.permission.RECORD_AUDIO|0", last("onRequestPermissionsResult"));
        main.StartRecord();
        main.StopRecord();
        // Once the permission is granted, a recording delivers its recognized result through
        // OnSuccess.
        assertTrue(last("OnSuccess").contains("16k_zh"));
        // KLASRManager.failure is static, so it is cleared in finally. The failed recording
        // reports through OnFailure, and the last OnSuccess still carries seq 0.
        KLASRManager.failure = "network error";
        try {
            main.StartRecord();
            main.StopRecord();
        } finally {
            KLASRManager.failure = null;
        }
        assertEquals("network error", last("OnFailure"));
        assertTrue(last("OnSuccess").contains("\"seq\":0"));
        main.requestRight("android.permission.CAMERA|android.permission.READ_PHONE_STATE|", 7);
        // The trailing '|' yields no empty entry, so the two permissions are requested as two.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // PermissionNeedRationale follows the package manager's rationale flag for each
        // permission.
        assertTrue(main.PermissionNeedRationale(Manifest.permission.CAMERA));
        assertFalse(main.PermissionNeedRationale(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void assetsAndQuestionnaire() {
        MainActivity main = startMain().get();
        assertTrue(main.IsAssertExit("test_asset.txt"));
        assertFalse(main.IsAssertExit("missing.txt"));
        assertEquals("asset for the asset calls\n", new String(main.getBytes("test_asset.txt")));
        assertNull(main.getBytes("missing.txt"));
        assertEquals("", main.GetFileOffset("missing.txt"));
        // The offset answer ends with the asset's length: "asset for the asset calls\n" is 26
        // bytes.
        assertTrue(main.GetFileOffset("test_asset.txt").endsWith(",26"));
        AssetManagerHelper helper = new AssetManagerHelper();
        assertFalse("before init", helper.isFileExists("test_asset.txt"));
        helper.init(main);
        // isFileExists answers false until init has given the helper the activity.
        assertTrue("not cached before init", helper.isFileExists("test_asset.txt"));
        main.ShowTencentQuestiongAire("问卷", "ftp://x");
        ActivityController<QuestionBrowser> browser = startNext(main, QuestionBrowser.class);
        assertEquals(1, main.GetActiveTencentQuestionAireCount());
        assertNull(shadowOf((android.webkit.WebView) browser.get().findViewById(R.id.webView)).getLastLoadedUrl());
        browser.get().findViewById(R.id.close_button).performClick();
        assertTrue(browser.get().isFinishing());
        browser.pause().stop();
        // The close button finishes the browser, and once it is paused and stopped the active
        // count drops from 1 to 0.
        assertEquals(0, main.GetActiveTencentQuestionAireCount());
    }

    @Test
    public void intentsAndDeepLink() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("smsy://open/page?x=1"));
        // The deep link is the data of the intent that started MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        assertEquals("smsy://open/page?x=1", main.GetDeepLinkUrl());
        main.StartUrlByActive("https://game.example/");
        assertEquals("https://game.example/", shadowOf(main).getNextStartedActivity().getDataString());
        // Without an image path, shareMsg starts a chooser.
        main.shareMsg("share", "t", "text", "");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        main.GotoSet();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        main.goToSetting();
        Intent notifications = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(main.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** FileProvider keeps its folders per process, so one test in this JVM hands files over. */
    @Test
    public void shareAnImageAndOpenAnApk() throws Exception {
        MainActivity main = startMain().get();
        File image = new File(app().getCacheDir(), "shot.jpg");
        Files.write(image.toPath(), new byte[]{1, 2});
        // Sharing an image wraps a send intent typed image/jpg in the chooser, with a content URI
        // from the app's FileProvider.
        main.shareMsg("share", "t", "text", image.getPath());
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.beldelin.smsy.fileprovider/cache/shot.jpg", stream.toString());
        main.OpenApkFile(new File(main.getExternalFilesDir(""), "game.apk").getPath());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.beldelin.smsy.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/game.apk"));
        // The install intent grants read access to its content URI and uses the APK MIME type.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void restartSchedulesTheLauncherAndFinishes() {
        MainActivity main = startMain().get();
        // doRestart finishes the activity and schedules an alarm whose PendingIntent opens the
        // launcher component again.
        main.doRestart();
        assertTrue(main.isFinishing());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()).getComponent(), relaunch.getComponent());
    }

    @Test
    public void nativeCrashEndsTheProcess() throws Exception {
        // Runs a separate JVM that clicks tv_accept, crashes in native code and then asks for
        // GetCpuName.
        String[] run = runStart("click tv_accept\nTestNativeCrash\nGetCpuName\n");
        assertTrue(run[1], run[1].contains("SIGSEGV"));
        // The +1 skips past the echoed command, and no "\n= " result may follow the crash. A
        // non-zero exit code shows that the process died.
        assertFalse(run[1], run[1].substring(run[1].indexOf("TestNativeCrash") + 1).contains("\n= "));
        assertFalse("0".equals(run[0]));
    }

    @Test
    public void wakeLocksFollowStartAndStop() {
        ActivityController<MainActivity> c = startMain();
        // A wake lock is held while MainActivity runs and is released when it pauses and stops.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        c.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void hotloadAppliesThePreparedPatch() throws Exception {
        // Hotload is enabled with version code 5, which matches the 5 passed to DecodeFile and the
        // file name libil2cpp_5.patch.
        AppStart.appMeta(app()).putString("smsy.sohotload", "true");
        AppStart.appMeta(app()).putString("smsy.sovercode", "5");
        File zip = new File(app().getCacheDir(), "p.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("libil2cpp.so"));
            out.write("patched".getBytes());
        }
        File patchDir = new File(FileHelp.GetPatchPath(app()));
        patchDir.mkdirs();
        // DecodeFile applied with the same key undoes itself, as fileHelpers shows, so this call
        // prepares the patch that startup decodes.
        FileHelp.DecodeFile(zip, 5, new File(patchDir, "libil2cpp_5.patch"));
        File il2cpp = new File(app().getExternalFilesDir(""), "il2cpp");
        il2cpp.mkdirs();
        Files.write(new File(il2cpp, "old.so").toPath(), "old".getBytes());
        startMain();
        // Starting MainActivity empties the il2cpp folder of the old library and unpacks the
        // patched one into it.
        assertFalse(new File(il2cpp, "old.so").exists());
        assertEquals("patched", new String(Files.readAllBytes(new File(il2cpp, "libil2cpp.so").toPath())));
    }

    @Test
    public void debugModeDumpsTheLog() throws Exception {
        // The process id is set to the JVM's real pid so that the dumped log lines carry it.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        AppStart.appMeta(app()).putString("Beldelin.debugMode", "true");
        startMain();
        File dump = new File(app().getExternalFilesDir(""), "logcat.txt");
        // The dump is written from another thread, so the file is polled up to 50 times at 100 ms
        // intervals.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(dump.toPath())).contains("main create"); i++) Thread.sleep(100);
        // Log lines carry the pid right-aligned in five characters, as %5d formats it.
        assertTrue(new String(Files.readAllBytes(dump.toPath())).contains("I/gameark(" + String.format("%5d", ProcessHandle.current().pid()) + "): main create"));
    }

    @Test
    public void javaCrashThrowsOnTheNamedThread() throws Exception {
        final String[] thread = new String[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is replaced to record the thread name and message, then put back in
        // finally; the crash thread is polled for up to 50 × 20 ms.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thread[0] = t.getName() + ":" + e.getMessage());
        try {
            startMain().get().TestJavaCrash();
            for (int i = 0; i < 50 && thread[0] == null; i++) Thread.sleep(20);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals("test_java_thread:test java exception", thread[0]);
    }

    @Test
    public void fileHelpers() throws Exception {
        File dir = new File(app().getCacheDir(), "fh");
        File sub = new File(dir, "a/b");
        sub.mkdirs();
        File src = new File(dir, "src");
        Files.write(src.toPath(), "hello patch".getBytes());
        File enc = new File(dir, "enc"), dec = new File(dir, "dec");
        FileHelp.DecodeFile(src, 300, enc);
        // Running DecodeFile twice with key 300 restores the original bytes.
        FileHelp.DecodeFile(enc, 300, dec);
        assertEquals("hello patch", new String(Files.readAllBytes(dec.toPath())));
        File zip = new File(dir, "z.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("1"));
            out.write("ab".getBytes());
            out.putNextEntry(new ZipEntry("2"));
            out.write("cd".getBytes());
        }
        File joined = new File(dir, "joined");
        // UnzipFile joins the entries in archive order into one file: "ab" + "cd" = "abcd".
        FileHelp.UnzipFile(zip, joined);
        assertEquals("abcd", new String(Files.readAllBytes(joined.toPath())));
        FileHelp.DelDir(dir.getAbsolutePath());
        // DelDir empties the folder, including its nested subfolders, but keeps the folder itself.
        assertTrue(dir.exists());
        assertEquals(0, dir.list().length);
    }
}
