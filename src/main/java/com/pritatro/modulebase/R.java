package com.pritatro.modulebase;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ly_ic_close = 2131099754;
    }

    public static final class id {
        private id() {
        }

        public static final int ll_content = 2131165300;
        public static final int rl_content_root = 2131165319;
        public static final int rl_web_back = 2131165320;
        public static final int rl_web_header = 2131165321;
        public static final int root_keyboard = 2131165322;
        public static final int tv_accept = 2131165384;
        public static final int tv_account_logout = 2131165385;
        public static final int tv_account_thirdsdk = 2131165386;
        public static final int tv_child_privacy = 2131165387;
        public static final int tv_privacy_clause = 2131165388;
        public static final int tv_refuse = 2131165389;
        public static final int tv_user_privacy = 2131165390;
        public static final int tv_web_title = 2131165391;
    }

    public static final class layout {
        private layout() {
        }

        public static final int ly_activity_webview = 2131296286;
        public static final int ly_privacy_fix_land = 2131296287;
    }
}
