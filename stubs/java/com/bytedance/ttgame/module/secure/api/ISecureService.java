package com.bytedance.ttgame.module.secure.api;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public interface ISecureService extends IModuleApi {
}
