package com.beldelin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for Android's launcher and for the game's scripts: it starts the app under Robolectric
 * as Android launches it, follows each activity started, prints the texts the current screen shows
 * and each message sent to Unity, then reads commands from standard input:
 * {@code click <id name>}, {@code back}, or {@code <MainActivity method> [args...]}.
 * Options: {@code --channel <name>} sets Beldelin.channel, {@code --receiver} starts the report
 * receiver, {@code --log} prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStart {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int printedMessages = 0;

    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--channel") && i + 1 < args.length) System.setProperty("start.channel", args[++i]);
            else if (args[i].equals("--receiver")) System.setProperty("start.receiver", "true");
            else if (args[i].equals("--log")) System.setProperty("start.log", "true");
        }
        System.exit(new JUnitCore().run(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a7e31d04b68");
        String channel = System.getProperty("start.channel");
        if (channel != null) {
            appMeta(app).putString("Beldelin.channel", channel);
            app.onCreate();
        }
        if (Boolean.getBoolean("start.receiver")) {
            System.out.println("report receiver: " + ReportReceiver.start().url());
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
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

    /** The installed package's own meta-data, so changes show in every later lookup. */
    public static android.os.Bundle appMeta(Application app) {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private void command(List<String> words) throws Exception {
        if (words.isEmpty()) return;
        Activity current = stack.isEmpty() ? null : stack.peek().get();
        if (words.get(0).equals("click") && words.size() == 2) {
            View view = find(current, words.get(1));
            if (view == null) System.out.println("no view " + words.get(1));
            else System.out.println("click " + words.get(1) + ": " + view.performClick());
        } else if (words.get(0).equals("back") && current != null) {
            current.onBackPressed();
        } else if (current != null) {
            Object result = call(current, words.get(0), words.subList(1, words.size()));
            System.out.println("= " + result);
        }
    }

    private static Object call(Activity target, String name, List<String> args) throws Exception {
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
                throw new Exception(e.getCause());
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private static Object convert(Class<?> type, String text) {
        if (type == String.class) return text;
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) {
            if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException(text);
            return Boolean.parseBoolean(text);
        }
        throw new IllegalArgumentException(type.getName());
    }

    private static View find(Activity activity, String name) {
        Application app = RuntimeEnvironment.getApplication();
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(0, d.getWindow().getDecorView());
        if (activity != null) roots.add(activity.getWindow().getDecorView());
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

    /** Runs the main looper and gives the app's background threads time, then follows screens. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        printMessages();
    }

    private void open(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        if (!stack.isEmpty()) stack.peek().pause();
        stack.push(controller);
        controller.setup();
        settle();
    }

    /** Opens each activity the app started and drops finished ones, printing each new screen. */
    private void follow() {
        try {
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                String pkg = RuntimeEnvironment.getApplication().getPackageName();
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(pkg)) {
                    open(next);
                    return;
                }
                System.out.println("started intent: " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().resume();
                changed = true;
            }
            if (changed || !currentScreenKey().equals(printed)) printScreen();
        } catch (Exception e) {
            System.out.println("error: " + e);
        }
    }

    private Object printed;

    private Object currentScreenKey() {
        List<Object> key = new ArrayList<>();
        if (!stack.isEmpty()) key.add(stack.peek().get());
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) key.add(d);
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
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            String id = v.getId() > 0 ? idName(v) : "";
            if (t != null && t.length() > 0) System.out.println("  " + t + id);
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
            return "";
        }
    }

    private void printMessages() {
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
