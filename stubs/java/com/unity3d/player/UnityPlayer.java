package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view: a plain View with the members the host activity
 * calls. No game runs in it; the messages the Java side sends to the game's scripts are logged
 * and kept, so that the start command and the tests can read them.
 */
public class UnityPlayer extends View {
    private static final String TAG = "UnityPlayer";

    /** Every message sent to the game, oldest first, as "object|method|message". */
    public static final List<String> messages = new ArrayList<>();

    private boolean paused = true;

    public UnityPlayer(Activity activity) {
        super(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        synchronized (messages) {
            messages.add(gameObject + "|" + method + "|" + message);
        }
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void quit() {
        paused = true;
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    /** The game would consume input events; the stand-in takes them all. */
    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
