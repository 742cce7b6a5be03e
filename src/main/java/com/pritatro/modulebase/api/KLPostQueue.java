/*
 * Keeps two persistent first-in-first-out queues of string maps, one for monitor records and one
 * for error records. Each queue is a single JSON array string under its own key in one private
 * SharedPreferences file. Every add or pop reads the whole array through getJsonArray, parses it
 * with Gson, changes it in memory and writes it back through saveJsonArray. Items are appended at
 * the end and removed from index 0, so the oldest record leaves first. The mutating methods are
 * static synchronized and share one class-wide lock, so their read-modify-write cycles do not
 * interleave with each other.
 */
package com.pritatro.modulebase.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritatro.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KLPostQueue {

    private final static String TAG = "KLPostQueue";
    private final static Gson gson = new Gson();


    private final static String KL_Swift_Monitor_Data_KEY = "kl_swift_monitor_data_key";
    private final static String KL_Swift_Error_Data_KEY = "kl_swift_error_data_key";
    private final static String KLSwift_Base_SPF = "kl_swift_base_spf_key";


    /**
     * An absent key reads as "", and then a fresh one-element list is written. Otherwise the new
     * item is appended after the stored ones before the array is saved again.
     */
    public static synchronized void addMonitorItem(Context context,Map<String,String> monitorItem){

        String jsonArray = getJsonArray(context, KL_Swift_Monitor_Data_KEY);
        ArrayList<Map<String,String>> monitorArray = new ArrayList<>();
        if (jsonArray.isEmpty()) {
            LogUtil.d(TAG,"监控数据为空：" + jsonArray);
            monitorArray.add(monitorItem);
            gson.toJson(monitorArray);
        } else {
            try {
                Type type = new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType();
                monitorArray = gson.fromJson(jsonArray, type);
                monitorArray.add(monitorItem);
            }catch (Exception e){
                LogUtil.e(TAG,"添加monitorItem报错" + e.getMessage());

            }
        }
        saveJsonArray(context,KL_Swift_Monitor_Data_KEY,gson.toJson(monitorArray));
    }

    /**
     * Removes and returns the oldest monitor record, then saves the shortened array. It returns
     * null when nothing is stored, when the stored array is "[]", or when parsing fails.
     */
    public static synchronized Map<String,String> popFirstMonitorItem(Context context){
        String jsonArray = getJsonArray(context, KL_Swift_Monitor_Data_KEY);
        ArrayList<Map<String,String>> monitorArray = new ArrayList<>();
        if (jsonArray.isEmpty()) {
            LogUtil.d(TAG,"监控数据为空，没有数据需要上报了:"+jsonArray);
            return null;
        }
        try {
            Type type = new TypeToken<ArrayList<Map<String, String>>>() {
            }.getType();
            monitorArray = gson.fromJson(jsonArray, type);
            if(monitorArray.size() == 0){
                LogUtil.d(TAG,"监控数据为空，没有数据需要上报了:"+monitorArray);
                return null;
            }
            Map<String, String> stringStringMap = monitorArray.remove(0);
            saveJsonArray(context,KL_Swift_Monitor_Data_KEY,gson.toJson(monitorArray));
            return stringStringMap ;
        }catch (Exception e){
            LogUtil.e(TAG,"获取第一个monitorItem报错" + e.getMessage());
        }
        return null;
    }

    public static synchronized void addErrorItem(Context context,Map<String,String> errorItem){

        String jsonArray = getJsonArray(context, KL_Swift_Error_Data_KEY);
        List<Map<String, String>> errorArray = new ArrayList<>();
        if (jsonArray.isEmpty()) {
            LogUtil.d(TAG,"错误数据为空：" + jsonArray);
            errorArray.add(errorItem);
            gson.toJson(errorArray);
        } else {
            try {
                Type type = new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType();
                errorArray = gson.fromJson(jsonArray, type);
                errorArray.add(errorItem);
                LogUtil.d(TAG,"添加一个数据后，共有" + errorArray.size() + "条!!!!");
            }catch (Exception e){
                LogUtil.e(TAG,"添加错误信息报错" + e.getMessage());

            }
        }
        saveJsonArray(context,KL_Swift_Error_Data_KEY,gson.toJson(errorArray));

    }

    /**
     * Counts the stored error records by parsing the full array. Unlike the other readers it has
     * no try block, so a Gson parse exception reaches the caller. It also does not take the class
     * lock.
     */
    public static Integer getErrorDataSize(Context context){
        String jsonArray = getJsonArray(context, KL_Swift_Error_Data_KEY);
        ArrayList<Map<String,String>> errorArray = new ArrayList<>();
        if (jsonArray.isEmpty()) {
            LogUtil.d(TAG,"错误数据为空，没有数据需要上报了:"+jsonArray);
            return 0;
        }
        Type type = new TypeToken<ArrayList<Map<String, String>>>() {
        }.getType();
        errorArray = gson.fromJson(jsonArray, type);
        return errorArray.size();
    }

    /**
     * Removes up to popCount of the oldest error records in order and saves the rest. With 5
     * stored and popCount 3, the first 3 are returned and 2 stay. With popCount 10, the count is
     * clamped to 5 and "[]" is saved, so the next call returns null. A popCount of 0 or less
     * returns an empty list, and a null popCount fails on unboxing inside the try and returns
     * null.
     */
    public static synchronized List<Map<String,String>> popErrorArray(Context context, Integer popCount){

        String jsonArray = getJsonArray(context, KL_Swift_Error_Data_KEY);
        ArrayList<Map<String,String>> errorArray = new ArrayList<>();
        if (jsonArray.isEmpty()) {
            LogUtil.d(TAG,"错误数据为空，没有数据需要上报了:"+jsonArray);
            return null;
        }
        try {
            Type type = new TypeToken<ArrayList<Map<String, String>>>() {
            }.getType();
            errorArray = gson.fromJson(jsonArray, type);
            if(errorArray.isEmpty()){
                LogUtil.d(TAG,"监控数据为空，没有数据需要上报了:"+errorArray);
                return null;
            }
            LogUtil.d(TAG,"错误数据共有" + errorArray.size() + "条！！！");
            if (popCount > errorArray.size()){
                popCount = errorArray.size();
            }
            List<Map<String, String>> uploadArray = new ArrayList<>();
            for (int i = 0; i < popCount; i++) {
                uploadArray.add(errorArray.remove(0));
            }
            saveJsonArray(context,KL_Swift_Error_Data_KEY,gson.toJson(errorArray));
            return uploadArray;
        }catch (Exception e){
            LogUtil.e(TAG,"获取错误信息数组报错" + e.getMessage());
        }
        return null;
    }


    public static synchronized void saveJsonArray(Context context,String key,String json){
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getJsonArray already sees this value.
        context.getSharedPreferences(KLSwift_Base_SPF, Context.MODE_PRIVATE).edit().putString(key, json).apply();
        LogUtil.d(TAG,"保存数据数组成功:"+json);
    }

    public static synchronized String getJsonArray(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(KLSwift_Base_SPF, Context.MODE_PRIVATE);
        LogUtil.d(TAG,"获取数据数组成功:"+ sharedPreferences.getString(key,""));
        return sharedPreferences.getString(key,"");
    }

}
