package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit (a sign-in service, not part of this project): a successful call's value. */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
