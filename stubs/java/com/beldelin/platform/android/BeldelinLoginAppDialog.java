package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the platform's login-notice and real-name dialog (the maker's sign-in service is not
 * part of this project): a text and a confirm button. The real-name page answers verified (0), or
 * not verified (-1) from its cancel button; the notice page hands the current user to the login
 * listener.
 */
public class BeldelinLoginAppDialog extends Dialog {
    public boolean isFromPurchase = false;
    public boolean isShowNotice = false;
    private final Activity activity;
    private final Beldelin.LoginListener loginListener;
    private int showPage = 0;

    public BeldelinLoginAppDialog(Activity activity, Beldelin.LoginListener loginListener) {
        super(activity);
        this.activity = activity;
        this.loginListener = loginListener;
    }

    public void setShowPage(int page) {
        showPage = page;
    }

    public void showLoginNotice() {
        page("账号提示（" + showPage + "）", () -> {
            if (loginListener != null) {
                loginListener.onComplete(0, "login success", Beldelin.getUserEntity());
            }
        });
    }

    /** Confirm answers verified (0); cancel answers not verified (-1). */
    public void showRealName(final Beldelin.DialogListener listener) {
        LinearLayout layout = page("实名认证", () -> listener.onComplete(0, "real name verified"));
        Button cancel = new Button(activity);
        cancel.setId(android.R.id.button2);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> listener.onComplete(-1, "real name not verified"));
        layout.addView(cancel);
    }

    /** Shows the text and a confirm button; returns the page's layout. */
    private LinearLayout page(String text, Runnable onConfirm) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText(text);
        layout.addView(message);
        Button confirm = new Button(activity);
        confirm.setId(android.R.id.button1);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            dismiss();
            onConfirm.run();
        });
        layout.addView(confirm);
        setContentView(layout);
        return layout;
    }
}
