package com.beldelin.crash;

import java.lang.reflect.Field;

/**
 * Stand-in for the maker's native crash module (a native library not part of this project):
 * makeNativeCrash faults natively for real by writing to address 0, which ends the process.
 */
public class CrashHandler {

    public static String getJniVersion() {
        return "stand-in-1.0";
    }

    public static void makeNativeCrash() {
        try {
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            unsafe.getClass().getMethod("putAddress", long.class, long.class).invoke(unsafe, 0L, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("native crash unavailable", e);
        }
    }
}
