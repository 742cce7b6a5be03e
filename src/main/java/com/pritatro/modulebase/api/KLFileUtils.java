/*
 * Stores, reads and deletes text files in the app's private internal storage through the Context
 * file APIs, and holds a shared name for an error log file. Each call opens and closes its own
 * stream, so nothing is kept between calls. Failures come back as a false or null return value
 * rather than as an exception.
 */
package com.pritatro.modulebase.api;

import android.content.Context;
import android.os.Build;
import android.os.FileUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class KLFileUtils {

    /**
     * Writes the whole string in one call, and MODE_PRIVATE replaces any existing file of that
     * name instead of appending to it. An IOException from opening or writing yields false. A
     * failed close after a successful write is only printed, so the method still returns true.
     */
    public static boolean saveToPrivateFile(Context context,String fileName, String fileContext){
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(fileContext.getBytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads the file as UTF-8 line by line, and readLine drops the line terminators, so "a\nb"
     * comes back as "ab". A missing file makes openFileInput throw FileNotFoundException, which is
     * an IOException, so the result is null rather than an empty string.
     */
    public static String readFromPrivateFile(Context context,String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.openFileInput(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            Log.e("KLPostQueue", "读取文件失败");
        } finally {
            // FileUtils.closeQuietly is only available from API 29; below it the stream is
            // closed directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils.closeQuietly(bufferedReader);
                FileUtils.closeQuietly(inputStream);
            } else if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
    /**
     * Returns false when no file of that name exists or it could not be removed.
     */
    public static boolean deletePrivateFile(Context context,String fileName){
        return context.deleteFile(fileName);
    }

    public static String errorFileName = "error_log.txt";
}
