package com.bytedance.ttgame.framework.module.spi;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public interface IModuleApi {
}
