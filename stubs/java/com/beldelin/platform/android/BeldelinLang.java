package com.beldelin.platform.android;

/**
 * Stand-in for the platform's text table (the maker's SDK is not part of this project).
 */
public class BeldelinLang {
    private static final BeldelinLang instance = new BeldelinLang();

    public static BeldelinLang getInstance() {
        return instance;
    }

    public String loading() {
        return "加载中……";
    }
}
