package cn.nubia.nbgame.sdk.interfaces;

/** Stand-in for the nubia game SDK (a sign-in and billing service, not part of this project). */
public interface CallbackListener<T> {
    void callback(int responseCode, T extraInfo);
}
