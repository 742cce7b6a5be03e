package com.beldelin.platform.android;

/**
 * Stand-in for the platform's remote configuration (the maker's service is not part of this
 * project): no parameters are set, and the Twitter web login page lies under an example host.
 */
public class BeldelinConf {
    private static final BeldelinConf conf = new BeldelinConf();

    public static class Url {
        private final String base;

        Url(String base) {
            this.base = base;
        }

        /** The URL with the suffix appended. */
        public String s(String suffix) {
            return base + suffix;
        }
    }

    public static BeldelinConf getConf() {
        return conf;
    }

    public Url twitterWebLoginUrl() {
        return new Url("https://login.example/twitter?from=sdk");
    }

    /** A remote parameter, "" when unset. */
    public static String getParam(String key) {
        return "";
    }
}
