/*
 * Drives the app under Robolectric from a text console: the stack of activity controllers mirrors
 * the back stack, and every command is followed by settle. settle runs the main looper and fires
 * due alarms, then follow opens newly started activities and pops finished ones. A permission
 * request waits in the request field until allow or deny clears it, and answered keeps the
 * requests already met so none is asked twice. printed and printedMessages remember what was last
 * shown, so each screen change and each Unity message is printed once. main passes its options as
 * system properties because run reads them inside the JUnit test, not from the arguments.
 */
package com.beldelin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldelin.smsy.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for Android (launcher, permission dialog, back key, deep links, alarms, the device) and
 * for the game's scripts: it starts the app under Robolectric as Android launches it, follows each
 * activity started, prints the texts (and WebView URLs) the current screen shows and each message
 * sent to Unity, then reads commands from standard input: {@code click <id name>}, {@code back},
 * {@code allow}, {@code deny}, {@code open <uri>}, or {@code <MainActivity method> [args...]}.
 * Options: {@code --meta KEY=VALUE} sets manifest meta-data ({@code --channel <name>} for
 * Beldelin.channel), {@code --log} prints the app's log. The report receiver always runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStart {
    /**
     * The head of the deque is the visible activity: peek, push and pop work there, and a for-each
     * loop runs from the top of the stack down to the launcher activity.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Index into UnityPlayer.messages of the first message not printed yet.
     */
    private int printedMessages = 0;
    /**
     * The activity whose permission request is pending; it is meaningful only while request is not
     * null.
     */
    private Activity asking;
    /**
     * The request the permission dialog shows, or null when no dialog is open.
     */
    private ShadowActivity.PermissionsRequest request;
    /**
     * Requests already answered, so permissionDialog does not show an activity's last request
     * again.
     */
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    public static void main(String[] args) {
        StringBuilder meta = new StringBuilder();
        // Options that need a value are skipped when they come last, and unknown words are
        // ignored; for example "--channel abc --log" gives the meta text "Beldelin.channel=abc\n"
        // and sets start.log.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--channel") && i + 1 < args.length) meta.append("Beldelin.channel=").append(args[++i]).append('\n');
            else if (args[i].equals("--meta") && i + 1 < args.length) meta.append(args[++i]).append('\n');
            else if (args[i].equals("--log")) System.setProperty("start.log", "true");
        }
        System.setProperty("start.meta", meta.toString());
        // The exit status is 0 only when run finished without an uncaught exception.
        System.exit(new JUnitCore().run(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // With --log, each log byte goes to the stream already set and to standard output; with no
        // stream set, the log goes to standard output alone.
        if (Boolean.getBoolean("start.log")) {
            PrintStream file = ShadowLog.stream;
            ShadowLog.stream = file == null ? System.out : new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    file.write(b);
                    System.out.write(b);
                }
            }, true);
        }
        // The app's process is this JVM, as logcat's stand-in sees it.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Application app = RuntimeEnvironment.getApplication();
        // A fixed Android ID makes the stub SDKs derive the same guest users on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a7e31d04b68");
        device(app);
        String meta = System.getProperty("start.meta", "");
        // Each line is split at its first '=': "a=b=c" gives key a and value "b=c". A line with no
        // '=', or one that starts with '=', is skipped because indexOf must be above 0.
        for (String pair : meta.split("\n")) {
            if (pair.indexOf('=') > 0) putMeta(app, pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // Robolectric has already created the application, so onCreate runs a second time here
        // only when options changed the meta-data, letting the app read the new values.
        if (!meta.isEmpty()) app.onCreate();
        ReportReceiver.print = true;
        System.out.println("report receiver: " + ReportReceiver.start().url());
        // The activity the manifest marks as the launcher, started as the home screen would start
        // it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        // Input ends at end of input or at "quit". A failing command prints its error, and settle
        // still runs after it so the app's reactions are shown.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            try {
                command(tokens(line.trim()));
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            settle();
            System.out.print("> ");
            System.out.flush();
        }
    }

    /** A manifest value is typed as aapt types it: a whole number, a boolean, else a string. */
    private static void putMeta(Application app, String key, String value) {
        // At most nine digits keeps every match within int range: "42" and "-7" become ints, while
        // a ten-digit value stays a string. "TRUE" stays a string because the test is
        // case-sensitive.
        if (value.matches("-?\\d{1,9}")) appMeta(app).putInt(key, Integer.parseInt(value));
        else if (value.equals("true") || value.equals("false")) appMeta(app).putBoolean(key, Boolean.parseBoolean(value));
        else appMeta(app).putString(key, value);
    }

    /** This machine's memory and free disk, and a plain battery, as the device's. */
    private static void device(Application app) throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // /proc/meminfo gives sizes in kB, hence the factor of 1024. The file exists only on
        // Linux, and elsewhere readAllLines throws and run stops.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] field = line.split("\\s+");
            if (field[0].equals("MemTotal:")) memory.totalMem = Long.parseLong(field[1]) * 1024;
            if (field[0].equals("MemAvailable:")) memory.availMem = Long.parseLong(field[1]) * 1024;
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        File data = app.getDataDir();
        // Sizes are converted to block counts of ShadowStatFs.BLOCK_SIZE, and the same count
        // serves as both free and available blocks.
        int free = (int) (data.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (data.getTotalSpace() / ShadowStatFs.BLOCK_SIZE), free, free);
        // Sent sticky, so a later registerReceiver for ACTION_BATTERY_CHANGED returns it at once:
        // level 80 of scale 100 reads as 80%, the temperature in tenths of a degree as 31.0 °C,
        // and the voltage as 3900 mV.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));
        // The current is in microamperes, so this reads as 350 mA.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -350000);
    }

    /** The installed package's own meta-data, so changes show in every later lookup. */
    public static android.os.Bundle appMeta(Application app) {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private void command(List<String> words) throws Exception {
        if (words.isEmpty()) return;
        // current is null once the stack is empty.
        Activity current = stack.isEmpty() ? null : stack.peek().get();
        // The game's scripts run in the Unity player, so calls go to MainActivity while it runs.
        Activity game = current;
        // The loop runs from top to bottom and the last match wins, so the MainActivity lowest in
        // the stack is the one called.
        for (ActivityController<? extends Activity> c : stack) if (c.get() instanceof MainActivity) game = c.get();
        Dialog dialog = null;
        // The last showing dialog in the shown list gets the back key.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) dialog = d;
        // The checks run in order, and anything unmatched becomes a method call. For example,
        // "allow x" has two words, so it calls a one-argument method named allow rather than
        // answering the dialog. back goes to a dialog before the activity.
        if (words.get(0).equals("click") && words.size() == 2) {
            View view = find(current, words.get(1));
            if (view == null) System.out.println("no view " + words.get(1));
            else System.out.println("click " + words.get(1) + ": " + view.performClick());
        } else if (words.get(0).equals("back") && dialog != null) {
            dialog.onBackPressed();
        } else if (words.get(0).equals("back") && current != null) {
            current.onBackPressed();
        } else if ((words.get(0).equals("allow") || words.get(0).equals("deny")) && words.size() == 1) {
            answer(words.get(0).equals("allow"));
        } else if (words.get(0).equals("open") && words.size() == 2) {
            deepLink(Uri.parse(words.get(1)));
        } else if (game != null) {
            Object result = call(game, words.get(0), words.subList(1, words.size()));
            // A void method prints "= null".
            System.out.println("= " + result);
        }
    }

    /** The permission dialog's answer: grants (or not) and tells the activity that asked. */
    private void answer(boolean allow) {
        if (request == null) {
            System.out.println("no permission dialog");
            return;
        }
        ShadowActivity.PermissionsRequest r = request;
        // The field is cleared before dispatch, so a new request made inside the callback can open
        // a fresh dialog.
        request = null;
        answered.add(r);
        // Only allow grants; deny leaves the grants as they were.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" who makes Activity hand this result to
        // onRequestPermissionsResult, as the platform's own dialog does.
        shadowOf(asking).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, data);
    }

    /** A VIEW intent as a browser sends it: a running singleTask activity gets it in onNewIntent. */
    private void deepLink(Uri uri) throws Exception {
        // The BROWSABLE category limits matches to activities that accept links from a browser;
        // resolveActivity gives null when no intent filter matches.
        Intent view = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (target == null) {
            System.out.println("no activity opens " + uri);
            return;
        }
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ActivityController<? extends Activity> running = null;
        // The last match wins, so running is the instance lowest in the stack.
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(target.activityInfo.name)) running = c;
        }
        // Without a running instance, or for any launch mode other than singleTask, a new instance
        // is pushed on top.
        if (running == null || target.activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            open(view);
            return;
        }
        // The singleTask activity is paused before onNewIntent, as Android does, and every
        // activity above it is destroyed from the top down.
        if (stack.peek() == running) running.pause();
        while (stack.peek() != running) stack.pop().pause().stop().destroy();
        running.newIntent(view).resume();
    }

    private static Object call(Activity target, String name, List<String> args) throws Exception {
        // getMethods includes inherited public methods, and the first overload whose arguments all
        // convert is invoked. "setVolume 0.5" skips setVolume(int) because parseInt fails, then
        // uses a float overload. When both an int and a long overload accept "3", either may run,
        // since getMethods has no fixed order.
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) continue;
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) values[i] = convert(m.getParameterTypes()[i], args.get(i));
            } catch (IllegalArgumentException e) {
                continue;
            }
            try {
                return m.invoke(target, values);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // The wrapper is removed so the printed error shows the app's own exception.
                throw new Exception(e.getCause());
            }
        }
        // Thrown when no method has this name and count, or when no overload's arguments convert.
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private static Object convert(Class<?> type, String text) {
        // NumberFormatException extends IllegalArgumentException, so a bad number sends call on to
        // the next overload, like any unsupported parameter type does.
        if (type == String.class) return text;
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) {
            // Only the exact words true and false count; parseBoolean alone would turn any other
            // word into false.
            if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException(text);
            return Boolean.parseBoolean(text);
        }
        throw new IllegalArgumentException(type.getName());
    }

    private static View find(Activity activity, String name) {
        Application app = RuntimeEnvironment.getApplication();
        List<View> roots = new ArrayList<>();
        // Inserting each dialog at the front means the dialog shown last is searched first, then
        // the activity's window.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(0, d.getWindow().getDecorView());
        if (activity != null) roots.add(activity.getWindow().getDecorView());
        // The id is looked up among the app's ids, then among Android's own (such as button1 in an
        // AlertDialog buttons). A name that is an id in neither gives null, and hidden views are
        // passed over.
        for (String pkg : new String[]{app.getPackageName(), "android"}) {
            int id = app.getResources().getIdentifier(name, "id", pkg);
            if (id == 0) continue;
            for (View root : roots) {
                View v = root.findViewById(id);
                if (v != null && v.isShown()) return v;
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock moving with real time, and gives the app's background
     * threads time; fires the alarms that are due, then follows screens.
     */
    private void settle() throws InterruptedException {
        // Five rounds move the looper clock by 100 ms and also sleep 100 ms, so about half a
        // second of both clocks passes and background threads get time to post their results.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm due;
        // The RTC types, RTC_WAKEUP and RTC (the two lowest values), compare against the wall
        // clock; the elapsed-realtime types compare against SystemClock.elapsedRealtime. Alarms
        // fire in schedule order while the next one is due.
        while ((due = alarms.peekNextScheduledAlarm()) != null && due.triggerAtTime
                <= (due.type <= AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
            alarms.fireAlarm(due);
        }
        // This runs the work that the fired alarms posted.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        printMessages();
    }

    private void open(Intent intent) throws Exception {
        // The intent must name its component, as the launch intent and the app's own started
        // intents do.
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        // The old top is only paused, not stopped, before setup takes the new activity through
        // create, start and resume.
        if (!stack.isEmpty()) stack.peek().pause();
        stack.push(controller);
        controller.setup();
        // This settle can reach follow and then open again, so a chain of activity starts is
        // followed until it ends.
        settle();
    }

    /** Opens each activity the app started and drops finished ones, printing each new screen. */
    private void follow() {
        try {
            boolean changed = false;
            // When the app kills its own process, every activity is destroyed from the top down,
            // and the empty stack then prints as the app having ended.
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                ShadowProcess.clearKilledProcesses();
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                System.out.println("[the app's process was killed]");
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                String pkg = RuntimeEnvironment.getApplication().getPackageName();
                // Android's requestPermissions starts this action, so it becomes the console's
                // dialog rather than a screen.
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    permissionDialog();
                    continue;
                }
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(pkg)) {
                    // Intents still queued are left for the settle inside open, which calls follow
                    // again.
                    open(next);
                    return;
                }
                // An intent for another app is printed rather than run.
                System.out.println("started intent: " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                // The activity underneath resumes, as it would once the one above finishes.
                if (!stack.isEmpty()) stack.peek().resume();
                changed = true;
            }
            // changed forces a print even when the key looks the same.
            if (changed || !currentScreenKey().equals(printed)) printScreen();
        } catch (Exception e) {
            System.out.println("error: " + e);
        }
    }

    /** Android's permission dialog for the newest request no answer has met yet. */
    private void permissionDialog() {
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.PermissionsRequest r = shadowOf(c.get()).getLastRequestedPermission();
            // The request == null check makes the first unanswered request win, searching from the
            // top down; only each activity's last request is seen, and a pending request is never
            // replaced.
            if (r != null && !answered.contains(r) && request == null) {
                asking = c.get();
                request = r;
            }
        }
        if (request != null) {
            System.out.println("[permission dialog] request " + request.requestCode + ": "
                    + String.join(", ", request.requestedPermissions) + " (allow / deny)");
        }
    }

    /**
     * The key of the last printed screen; null at start, so the first follow always prints.
     */
    private Object printed;

    private Object currentScreenKey() {
        List<Object> key = new ArrayList<>();
        if (!stack.isEmpty()) key.add(stack.peek().get());
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) key.add(d);
        // The key changes when the top activity or the set of showing dialogs changes, not when
        // texts change within the same screen.
        return key.hashCode();
    }

    private void printScreen() {
        printed = currentScreenKey();
        if (stack.isEmpty()) {
            System.out.println("[no activity: the app has ended]");
            return;
        }
        Activity a = stack.peek().get();
        System.out.println("[screen " + a.getClass().getSimpleName() + "]");
        printTexts(a.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            System.out.println("[dialog]");
            printTexts(d.getWindow().getDecorView());
        }
    }

    private static void printTexts(View v) {
        // A hidden view is skipped along with all its children.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // A view with a resource id prints with its entry name, such as "  Start
            // (start_button)".
            String id = v.getId() > 0 ? idName(v) : "";
            if (t != null && t.length() > 0) System.out.println("  " + t + id);
        }
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            System.out.println("  web: " + shadowOf((WebView) v).getLastLoadedUrl());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }

    private static String idName(View v) {
        try {
            return "  (" + v.getResources().getResourceEntryName(v.getId()) + ")";
        } catch (Exception e) {
            // Ids with no resource entry, such as ones set in code, print without a name.
            return "";
        }
    }

    private void printMessages() {
        // Locks the list that UnitySendMessage adds to, since app threads may send while this
        // prints.
        synchronized (UnityPlayer.messages) {
            for (; printedMessages < UnityPlayer.messages.size(); printedMessages++) {
                System.out.println("unity: " + UnityPlayer.messages.get(printedMessages));
            }
        }
    }

    /** Splits on spaces; double quotes keep spaces, and a backslash escapes the next character. */
    static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false, any = false;
        // For example, call "a b" c\"d gives [call, a b, c"d]. A pair of empty quotes gives an
        // empty token because any is set. Repeated spaces give no empty tokens, a backslash at the
        // very end stays as itself, and an unclosed quote runs to the end of the line.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                cur.append(line.charAt(++i));
                any = true;
            } else if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) out.add(cur.toString());
                cur.setLength(0);
                any = false;
            } else {
                cur.append(c);
                any = true;
            }
        }
        if (any) out.add(cur.toString());
        return out;
    }
}
