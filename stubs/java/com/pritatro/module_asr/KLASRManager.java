package com.pritatro.module_asr;

import android.content.Context;

/**
 * Stand-in for the speech module (a recognition service, not part of this project): no recogniser
 * can be had, so it drives the state listener on start, stop and cancel, and a stop reports a
 * plain result with empty text, or the failure a test sets.
 */
public class KLASRManager {
    private final String engine;
    private final KLAudioRecognizeResultListener resultListener;
    private final KLAudioRecognizeStateListener stateListener;
    private boolean recording = false;
    private int seq = 0;

    /** Only a test sets this: a stop then reports recognition failing with this message. */
    public static String failure = null;

    public KLASRManager(Context context, String engine, KLAudioRecognizeResultListener resultListener,
                        KLAudioRecognizeStateListener stateListener) {
        this.engine = engine;
        this.resultListener = resultListener;
        this.stateListener = stateListener;
    }

    public void startRecord() {
        if (recording) return;
        recording = true;
        stateListener.onStartRecord();
        stateListener.onVoiceDb(0f);
    }

    public void stopRecord() {
        if (!recording) return;
        recording = false;
        stateListener.onStopRecord();
        if (failure != null) {
            resultListener.onFailure(500, failure, "");
            return;
        }
        String result = "{\"engine\":\"" + engine + "\",\"seq\":" + (seq++) + ",\"text\":\"\"}";
        resultListener.onSegmentSuccess(result, seq);
        resultListener.onSuccess(result);
    }

    public void cancelRecord() {
        if (!recording) return;
        recording = false;
        stateListener.onStopRecord();
    }

    public void release() {
        recording = false;
    }
}
