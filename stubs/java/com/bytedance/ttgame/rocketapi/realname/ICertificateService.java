package com.bytedance.ttgame.rocketapi.realname;

import android.app.Activity;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
import com.bytedance.ttgame.rocketapi.realname.callback.IRealNameCallback;

public interface ICertificateService {
    void requestComplianceRealNameAuth(Activity activity, IRealNameCallback callback);
}
