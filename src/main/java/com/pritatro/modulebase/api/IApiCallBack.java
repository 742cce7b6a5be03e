/*
 * Generic callback that delivers a code, a message and a typed result.
 */
package com.pritatro.modulebase.api;

public interface IApiCallBack<T> {
    void onFinish(int code, String msg, T result);
}
