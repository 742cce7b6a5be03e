/*
 * Copies this process's logcat output into logcat.txt under the app's external files directory.
 * getInstance builds one shared LogHelper whose constructor sets the static PATH_LOGCAT and
 * records the PID. start then creates a LogDumper thread that runs the logcat command, keeps lines
 * containing the PID and writes them to the file. stop clears a flag so that thread closes the
 * process and the file after its next line.
 */
package com.beldelin.help;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogHelper {

	/**
	 * Static so the nested LogDumper can build its file path; it is set only once init has run.
	 */
	private static String PATH_LOGCAT;
	private LogDumper mLogDumper = null;
	private final int mPId;
	public static String LogTag = "gameark";

	/**
	 * 初始化目录
	 * */
	public void init(Context context) {
		// getExternalFilesDir("") gives the app's top external files folder and can return null
		// when external storage is unavailable.
		PATH_LOGCAT = context.getExternalFilesDir("").getAbsolutePath();
		Log.i("zyx", "init logcatpath: " + PATH_LOGCAT);
		File file = new File(PATH_LOGCAT);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private static LogHelper INSTANCE = null;

	private LogHelper(Context context) {
		// 获取应用的PID
		init(context);
		mPId = android.os.Process.myPid();
	}

	/**
	 * Only the first call's context is used; later contexts are ignored.
	 */
	public static LogHelper getInstance(Context context) {

		if (INSTANCE == null) {
			INSTANCE = new LogHelper(context);
		}
		return INSTANCE;
	}

	public void start() {
		if (null == mLogDumper) {
			mLogDumper = new LogDumper(String.valueOf(mPId),
					PATH_LOGCAT);

		}
		mLogDumper.start();
	}

	public void stop() {
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			// Dropping the reference lets the next start build a fresh thread, since a Java Thread
			// can be started only once.
			mLogDumper = null;
		}
	}

	private static class LogDumper extends Thread {

		private Process logcatProc;
		private BufferedReader mReader = null;
		private volatile boolean mRunning = true;
		String cmds = null;
		private final String mPID;
		private FileOutputStream out = null;

		public LogDumper(String pid, String dir) {
			mPID = pid;
			try {
				String outLogcatFile = PATH_LOGCAT + File.separator + "logcat.txt";
				File file = new File(outLogcatFile);
				Log.i("zyx", "dump file: " + outLogcatFile);
				if (!file.exists()) {
					file.createNewFile();
				}
				// Opened without append, so each new LogDumper truncates logcat.txt.
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();

			}

			/**
			 * 日志等级：*:v , *:d , *:w , *:e , *:f , *:s
			 * 
			 * 显示当前mPID程序的 E和I等级的日志. exec runs no shell, so the PID is filtered in run().
			 * 
			 * */
			cmds = "logcat *:e *:i";
		}

		public void stopLogs() {
			mRunning = false;
		}

		@Override
		public void run() {
			try {
				logcatProc = Runtime.getRuntime().exec(cmds);
				mReader = new BufferedReader(new InputStreamReader(
						logcatProc.getInputStream()), 1024);
				String line = null;
				while (mRunning && (line = mReader.readLine()) != null) {
					if (!mRunning) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}

					// A line is kept when the PID digits appear anywhere in it, because the logcat
					// command itself is not filtered by process.
					if (out != null && line.contains(mPID)) {
						out.write((line + "\n").getBytes());
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Cleanup runs on a normal end, on stop or on IOException: the logcat process is
				// killed and both streams are closed.
				if (logcatProc != null) {
					logcatProc.destroy();
					logcatProc = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
						mReader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}

			}

		}
	}
}
