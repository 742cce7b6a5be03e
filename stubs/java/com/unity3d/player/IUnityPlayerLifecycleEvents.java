package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player lifecycle callbacks (the engine is not part of this
 * project). The host activity implements it; this stand-in player never calls it on its own.
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
