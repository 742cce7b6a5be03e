/*
 * Base for the Robolectric tests. It restarts the application under a chosen channel, starts
 * activities, drains the main looper and reads what the app sent to Unity through the shared
 * UnityPlayer.messages list. A test usually calls channel, then startMain, acts, calls idle and
 * reads the result with last. clearUnity drops older messages so that last sees only new ones, and
 * runStart drives the start class in a JVM of its own.
 */
package com.beldelin.smsy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.beldelin.start.AppStart;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the start command does and reads what it sent to Unity. */
public abstract class AppTest {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the channel (and other meta-data) and runs the application's onCreate again. */
    protected void channel(String channel) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a7e31d04b68");
        AppStart.appMeta(app()).putString("Beldelin.channel", channel);
        app().onCreate();
    }

    protected ActivityController<MainActivity> startMain() {
        // setup() runs create, start and resume; the idle afterwards lets work posted during
        // startup reach Unity before the test reads it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails unless the last started intent targets exactly the given class. It then builds
        // that activity from the same intent, so the activity sees the intent's data and extras.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * Runs the start command (run.sh's java line) in a child JVM with the given input, for jobs
     * that end the process; returns its exit code and output.
     */
    protected static String[] runStart(String input, String... options) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Drobolectric.usePreinstrumentedJars=false", "-Djava.library.path=target/native",
                "--add-opens", "java.base/java.io=ALL-UNNAMED", "-Drobolectric.logging=target/start.log",
                "-XX:ErrorFile=target/hs_err_%p.log", "-XX:-CreateCoredumpOnCrash",
                "-cp", System.getProperty("java.class.path"), AppStart.class.getName()));
        command.addAll(List.of(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing stdin after the write tells the child that no more input is coming. Reading all
        // of its output before waitFor keeps the child from blocking on a full pipe.
        try (java.io.OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        return new String[]{String.valueOf(process.waitFor()), output};
    }

    protected static void idle() {
        // Drains the main looper three times with a 30 ms sleep after each, which gives background
        // threads time to post their results; a final drain runs whatever they posted last.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages sent to Unity as "method|message", oldest first; clear() forgets them. */
    protected static List<String> unity() {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            // The copy is taken under the same lock that clearUnity uses. The field before the
            // first '|' is cut off, so "X|OnLogout|logout" becomes "OnLogout|logout"; an entry
            // without any '|' is kept whole, because indexOf gives -1.
            for (String m : UnityPlayer.messages) out.add(m.substring(m.indexOf('|') + 1));
        }
        return out;
    }

    protected static String last(String method) {
        List<String> all = unity();
        for (int i = all.size() - 1; i >= 0; i--) {
            // Matching on the method name plus '|' keeps last("paycallback") from returning a
            // "paycallbackFail|-1" entry. The newest match wins, and null means no such message
            // was sent.
            if (all.get(i).startsWith(method + "|")) return all.get(i).substring(method.length() + 1);
        }
        return null;
    }

    protected static void clearUnity() {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }
}
