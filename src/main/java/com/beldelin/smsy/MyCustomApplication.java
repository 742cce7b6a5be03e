/*
 * Application entry point: while the base context is attached, it installs MultiDex through
 * reflection and then calls BeldelinApplication, and on creation it initialises
 * BeldelinApplication before CommonSdkApi.
 */
package com.beldelin.smsy;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pritatro.modulebase.CommonSdkApi;
import com.beldelin.help.LogHelper;
import com.beldelin.platform.android.BeldelinApplication;

import java.lang.reflect.Method;

public class MyCustomApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(LogHelper.LogTag, "MyCustomApplication create");

		BeldelinApplication.onCreate(this);

		CommonSdkApi.initInApplication(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		try {
			//调用androidx.multidex.MultiDex.install方法
			Class<?> multiDexClass = Class.forName("androidx.multidex.MultiDex");
			Method installMethod = multiDexClass.getDeclaredMethod("install", new Class<?>[]{Context.class});
			// The install method is static, so the receiver is null; any failure, including the
			// class being absent, is only logged and startup carries on.
			installMethod.invoke(null, new Object[]{this});
			Log.i(LogHelper.LogTag, "install multiDex ok");
		}catch (Exception e){
			Log.i(LogHelper.LogTag, "install multiDex fail："+Log.getStackTraceString(e));
		}

		BeldelinApplication.attachBaseContext(this);
	}
}
