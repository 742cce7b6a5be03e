package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit (a sign-in service, not part of this project): the log level for its messages. */
public class DefaultLogger {
    final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }
}
