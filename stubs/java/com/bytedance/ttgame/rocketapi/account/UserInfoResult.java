package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public class UserInfoResult {
    public static class ExtraData {
        private final int userType;

        public ExtraData(int userType) {
            this.userType = userType;
        }

        public int getUserType() { return userType; }
    }

    public static class Data {
        private final String token;
        private final ExtraData extraData;

        public Data(String token, ExtraData extraData) {
            this.token = token;
            this.extraData = extraData;
        }

        public String getToken() { return token; }
        public ExtraData getExtraData() { return extraData; }

        @Override
        public String toString() {
            return "Data{token=" + token + "}";
        }
    }

    public final Data data;
    public final GSDKError gsdkError;

    public UserInfoResult(Data data, GSDKError gsdkError) {
        this.data = data;
        this.gsdkError = gsdkError;
    }

    @Override
    public String toString() {
        return "UserInfoResult{" + data + ", " + gsdkError + "}";
    }
}
