/*
 * Queues upload requests and posts each one over HTTP in the background. init builds a single
 * UploadTask and starts one thread that blocks on the shared unbounded queue. That thread takes
 * each UploadInfo and hands it to ThreadManager, which calls LyHttpRequest.post with its URL and
 * params. addUploadInfo puts items on the queue and drops them if init has not run or the item is
 * null.
 */
package com.pritatro.modulebase.data;

import android.content.Context;
import android.util.Log;

import com.pritatro.modulebase.api.LyHttpRequest;
import com.pritatro.utils.ThreadManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class DataUploader {
    public static final String TAG = "DataUploader";
    private static Context mContext;
    private static boolean hasInited = false;
    /**
     * A LinkedBlockingDeque built without a capacity holds up to Integer.MAX_VALUE items, so put
     * returns at once in practice.
     */
    private static final BlockingQueue<UploadInfo> uploadQueue = new LinkedBlockingDeque<>();
    private static UploadTask uploadTask;

    public static void init(Context context) {
        // Refreshed on every call, but only the first call creates the task and starts the loop.
        mContext = context.getApplicationContext();

        if (hasInited) return;

        // 开启上传任务
        uploadTask = new UploadTask(mContext);
        hasInited = true;

        // 开始任务
        startTask();
    }

    private static void startTask() {
        // The pool is created together with the task, so on the first init this check passes.
        if (!uploadTask.isAlive()) {
            Log.e(TAG, "UploadTask is not alive!");
            return;
        }
        uploadTask.startUpload();
    }

    public static BlockingQueue<UploadInfo> getUploadQueue() {
        return uploadQueue;
    }

    public static void addUploadInfo(UploadInfo uploadInfo) {
        if (!hasInited) {
            Log.e(TAG, "还未初始化");
            return;
        }

        if (uploadInfo == null) return;

        try {
            uploadQueue.put(uploadInfo);
        } catch (Exception e) {
            Log.e(TAG, "addUplaodInfo error ," + e.getMessage());
        }
    }

    /**
     * 上传任务封装
     */
    private static class UploadTask {
        private final ExecutorService uploadThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime()
                .availableProcessors());

        public UploadTask(Context context) {
        }

        public boolean isAlive() {
            if (uploadThreadPool == null) return false;
            if (uploadThreadPool.isShutdown()) return false;
            if (uploadThreadPool.isTerminated()) return false;
            return true;
        }

        /**
         * 开启循环获取任务
         */
        public void startUpload() {
            new Thread(this::takeAndUpload).start();
        }

        private void takeAndUpload() {
            BlockingQueue<UploadInfo> queue = DataUploader.getUploadQueue();
            // Runs for the life of the process. take blocks until an item arrives, and each upload
            // runs on another thread, so a slow request does not hold up the next take. An
            // exception is logged and the loop continues.
            while (true) {
                try {
                    UploadInfo uploadInfo = queue.take();
                    ThreadManager.getInstance().execute(() -> doUpload(uploadInfo));
                } catch (Exception e) {
                    Log.e(TAG, "doUpload error:" + e.getMessage());
                }
            }
        }

        private void doUpload(UploadInfo uploadInfo) {
            Log.d(TAG, "doUpload " + uploadInfo.getUrl());
            LyHttpRequest.post(uploadInfo.getUrl(), uploadInfo.getParams());
        }

    }

}
