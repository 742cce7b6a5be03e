package com.pritatro.module_asr;

/**
 * Stand-in for the speech module's result callbacks (a recognition service not part of this
 * project).
 */
public interface KLAudioRecognizeResultListener {
    void onSliceSuccess(String msg, int seq);

    void onSegmentSuccess(String msg, int seq);

    void onSuccess(String result);

    void onFailure(int httpCode, String message, String result);
}
