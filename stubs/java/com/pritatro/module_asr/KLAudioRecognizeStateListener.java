package com.pritatro.module_asr;

/**
 * Stand-in for the speech module's recording-state callbacks (a recognition service not part of
 * this project).
 */
public interface KLAudioRecognizeStateListener {
    void onStartRecord();

    void onStopRecord();

    void onSilentDetectTimeOut();

    void onVoiceDb(float db);
}
