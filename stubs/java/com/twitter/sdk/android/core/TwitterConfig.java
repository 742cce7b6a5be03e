/*
 * Unlike Twitter Kit's builder, which keeps them, this stub ignores the logger and debug settings.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

/** Stand-in for Twitter Kit (a sign-in service, not part of this project): the settings Twitter.initialize takes. */
public class TwitterConfig {
    final Context context;
    final TwitterAuthConfig authConfig;

    private TwitterConfig(Builder builder) {
        context = builder.context;
        authConfig = builder.authConfig;
    }

    public static class Builder {
        private final Context context;
        private TwitterAuthConfig authConfig;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder logger(DefaultLogger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig config) {
            authConfig = config;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
