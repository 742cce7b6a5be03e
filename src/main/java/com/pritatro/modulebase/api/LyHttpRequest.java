/*
 * Sends JSON bodies by HTTP POST through EasyHttp and packs the outcome into a Response. Map and
 * List overloads serialize their arguments with KLJsonUtils and funnel into the String-based post,
 * which makes the request on the calling thread. The Async variants submit that same blocking call
 * to ThreadManager and hand the Response to the CallBack from inside the task, not on the caller's
 * thread. The Base64 variants encode the JSON string before sending it.
 */
package com.pritatro.modulebase.api;

import android.util.Log;

import com.pritatro.utils.EncodeUtil;
import com.pritatro.utils.LogUtil;
import com.pritatro.utils.ThreadManager;
import com.pritatro.utils.http.EasyHttp;

import java.util.List;
import java.util.Map;

public class LyHttpRequest {
    private static final String TAG = "LyHttpRequest";

    public interface CallBack{
        void onFinish(Response response);
    }

    /**
     * The fields are package-private, so only code in this package reads them. After post, success
     * mirrors EasyHttp. On success, result holds the body and exception stays null; otherwise
     * result stays null and exception is set.
     */
    public static class Response{
        String result;
        boolean success;
        Throwable exception;
    }


    public static void postAsync(String url, Map<String, String> params, CallBack callBack){
        postAsync(url,params,null,callBack);
    }

    public static void postAsync(String url, Map<String, String> params,Map<String, String> headerMap, CallBack callBack){
        postAsync(url, KLJsonUtils.map2Json(params),headerMap,callBack);
    }

    public static void postAsync(String url, String param, Map<String, String> headerMap, CallBack callBack){
        ThreadManager
                .getInstance()
                .execute(() -> {
                    LogUtil.d(TAG,"prepare:" + url + "\nparam:" + param);
                    Response response = post(url, param,headerMap);
                    callBack.onFinish(response);
                });
    }


    public static void postAsync(String url, List<Map<String, String>> params, CallBack callBack){
        postAsync(url,params,null,callBack);
    }

    public static void postAsync(String url, List<Map<String, String>> params,Map<String, String> headerMap, CallBack callBack){
        postAsync(url, KLJsonUtils.array2Json(params),headerMap,callBack);
    }

    public static void postByBase64Async(String url, Map<String, String> params, CallBack callBack){
        postByBase64Async(url,params,null,callBack);
    }

    public static void postByBase64Async(String url, Map<String, String> params,Map<String, String> headerMap, CallBack callBack){
        postByBase64Async(url, KLJsonUtils.map2Json(params),headerMap,callBack);
    }

    /**
     * The Base64 text replaces the JSON as the body, but post still labels it application/json.
     */
    public static void postByBase64Async(String url, String param, Map<String, String> headerMap, CallBack callBack){
        ThreadManager
                .getInstance()
                .execute(() -> {
                    LogUtil.d(TAG,"prepare:" + url + "\nparam:" + param);
                    String encodeParam = EncodeUtil.encodeBase64(param);
                    LogUtil.d(TAG,"encodeParam:" + encodeParam);
                    Response response = post(url, encodeParam,headerMap);
                    callBack.onFinish(response);
                });
    }


    public static Response post(String url, Map<String, String> params){
        return post(url,params,null);
    }

    public static Response post(String url, Map<String, String> params,Map<String, String> headerMap){
        return post(url, KLJsonUtils.map2Json(params),headerMap);
    }

    public static Response post(String url, List<Map<String, String>> params,Map<String, String> headerMap){
        return post(url, KLJsonUtils.array2Json(params),headerMap);
    }


    /**
     * Blocks until EasyHttp finishes. headerMap may be null or empty, and its entries are added
     * after the default Content-Type header.
     */
    public static Response post(String url, String param,Map<String, String> headerMap){
        Log.d("KLPostQueue","请求地址：" + url);
        Log.d("KLPostQueue","请求参数：" + param);
        EasyHttp easyHttp = new EasyHttp(url,param);
        easyHttp.addHeader("Content-Type", "application/json");
        if(headerMap != null && !headerMap.isEmpty()){
            for(Map.Entry<String, String> entry:headerMap.entrySet()){
                easyHttp.addHeader(entry.getKey(),entry.getValue());
            }
        }
        easyHttp.access(EasyHttp.HttpAccessMode.POST);
        Response response = new Response();
        response.success = easyHttp.success();
        if(easyHttp.success()){
            String responseStr = easyHttp.getResponseStr();
            LogUtil.d(TAG,"访问成功," + responseStr);
            response.result = responseStr;
            return response;
        }
        LogUtil.d(TAG,"访问失败," + (easyHttp.isAccessDone() ? easyHttp.getHttpCode():" AccessNetWork not Done,")+easyHttp.getHttpAccessErrMsg());
        // The failure cause is picked in this order: the exception EasyHttp recorded, then a
        // not-done marker when the request never completed, then a generic error. The generic
        // error covers a completed request that EasyHttp did not count as a success.
        if(easyHttp.getHttpAccessException() != null){
            response.exception = easyHttp.getHttpAccessException();
        }
        else if(!easyHttp.isAccessDone()){
            response.exception = new Exception("AccessNetWork not Done");
        }
        else{
            response.exception = new Exception("unknow error");
        }
        return response;
    }
}
