/*
 * Connects the Beldelin platform's channel stub to the LD SDK. init shows a splash image for three
 * seconds, asks LdSdkManger for user consent, then initializes it with IDs read from manifest
 * metadata. doLogin opens the LD login view and hands the returned uid and token to
 * Beldelin.thirdPartyLogin; when real-name verification is needed, the result goes through
 * realnameHander to a real-name dialog whose listener reports to the saved loginListener. purchase
 * gets an order id from Beldelin, then opens LD's charge view using the role fields that
 * submitRoleInfo stores, so those stay empty strings until submitRoleInfo has run.
 */
package com.beldelin.platform.android.gamecenter.leidian;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinLoginAppDialog;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinProxyStubImpl4leidian implements BeldelinProxyStub {
	private static final String TAG = "KunlunProxyStubImpl4leidian";
	private BeldelinProxy beldelinProxy;
	private Beldelin.LoginListener loginListener;
	private Activity mActivity;
	/**
	 * Set when LD login succeeds and sent as the uid in submitRoleInfo; null before any successful
	 * login.
	 */
	private String mUid = null;
	private String gameId = "";
	/**
	 * The real-name dialog created by showRealName, dismissed by closeDialog and by
	 * realnameHander.
	 */
	BeldelinLoginAppDialog dialog;
	InputStream ims;
	/**
	 * Written by submitRoleInfo and read by doSdkPay for the pay request.
	 */
	String roleid = "", roleName = "",zoneName = "";
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created this object. what 1 opens the real-name dialog; the only other message sent is what
	 * 2 from realNameListener's success path, which comes after showRealName has created dialog.
	 */
	Handler realnameHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showRealName();
			}else {
				if (mActivity != null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}

		}
	};

	/**
	 * Reports the real-name result to loginListener. Code 0 is passed through; otherwise the
	 * indulge status decides: "2", "6" or "7" count as success with code 0, "1" fails with -102
	 * and a null entity, and any other status calls no listener and leaves the dialog open.
	 */
	Beldelin.DialogListener realNameListener = new Beldelin.DialogListener() {

		public void onComplete(int code, String msg) {
			if (code == 0) {
				// what 2 makes realnameHander dismiss the dialog.
				Message message = Message.obtain();
				message.what = 2;
				realnameHander.sendMessage(message);
				loginListener.onComplete(code, msg, Beldelin.getUserEntity());
				checkVerifiedInfo4kunlun(Beldelin.getUserEntity());
				closeDialog();
			} else {
				String indulgeStatus = BeldelinUtil
						.getTypeFromMark2(1000);
				if ("2".equals(indulgeStatus)
						|| "7".equals(indulgeStatus)
						|| "6".equals(indulgeStatus)) {
					loginListener.onComplete(0, "login success",
							Beldelin.getUserEntity());
					checkVerifiedInfo4kunlun(Beldelin.getUserEntity());
					closeDialog();
				}
				if ("1".equals(indulgeStatus)) {
					loginListener.onComplete(-102, "登录失败，需要实名认证", null);
					closeDialog();
				}
			}

		}
	};


	/**
	 * Needs a non-null initCallback. Its result arrives asynchronously through the LD consent and
	 * init callbacks, not before this method returns.
	 */
	public void init(final Activity activity,
			final Beldelin.initCallback initCallback) {
		beldelinProxy = BeldelinProxy.getInstance();
		mActivity = activity;
		BeldelinUtil.logd(TAG, "init");
		try {
			// Chooses the splash asset by orientation: landscape.png in landscape, vertical.png in
			// any other orientation.
			int orientation = activity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ims = activity.getAssets().open("landscape.png");
			} else {
				ims = activity.getAssets().open("vertical.png");
			}
			Drawable drawable = Drawable.createFromStream(ims, null);
			// The stream is closed once the drawable has been decoded from it.
			ims.close();
			// A local dialog that hides the dialog field. It covers the full screen with the
			// splash image.
			final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setOwnerActivity(activity);
			ImageView img = new ImageView(activity);
			img.setBackgroundDrawable(drawable);
			dialog.setContentView(img);
			dialog.show();
			Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dialog.dismiss();
				}
			};
			// The splash closes 3000 ms later, whatever the SDK init is doing.
			handler.sendEmptyMessageDelayed(0, 3000);

		} catch (IOException e) {
		}
		// If an asset can't be opened, the IOException is swallowed and init goes on without a
		// splash.
		gameId = BeldelinUtil.getMetadata(activity, "GAME_ID");
		final LdInfo info = new LdInfo();
		info.gameId =gameId;
		info.channel = BeldelinUtil.getMetadata(activity, "CHANNEL_ID");
		info.sunChannel = BeldelinUtil.getMetadata(activity, "SUN_CHANNEL_ID");
		info.appSecret = BeldelinUtil.getMetadata(activity, "Beldelin.ld.appSecret");
		// Only when the user grants consent does LD init run. If consent is refused, the process
		// exits and initCallback is never called.
		LdSdkManger.getInstance().checkUserEmpower(activity,null,new UserEmpowerCallback() {
			@Override
			public void callback(boolean equip) {
				if (equip) {
					// LD init success maps to code 0 and failure to -1, with LD's message.
					LdSdkManger.getInstance().init(activity,info,new InitCallBack(){
						@Override
						public void onSuccess() {
							initCallback.onComplete(0,"onSuccess");
						}

						@Override
						public void onFail(String msg) {
							initCallback.onComplete(-1,msg);
							Log.e(TAG, "init onFail:"+msg );
						}
					});
				}else {
					System.exit(0);
				}
			}
		});
	}

	public void doLogin(final Activity activity, final Beldelin.LoginListener loginListener) {
		mActivity = activity;
		this.loginListener = loginListener;
		BeldelinUtil.logd(TAG, "login");
		// loginFail is reported as -1 and loginLogout as -2, each with a null entity. loginLogout
		// first tells the proxy's logoutListener, if one is set.
		LdSdkManger.getInstance().showLoginView(activity,new LoginCallBack() {
			@Override
			public void loginSuccess(String uid, String username, String loginToken) {
				// mUid is stored before the server exchange, so it stays set even if that exchange
				// fails.
				mUid = uid;
				doBeldelinLogin(uid,loginToken,activity,loginListener);
			}

			@Override
			public void loginFail(String msg) {
				Log.e(TAG, "loginFail "+msg );
				loginListener.onComplete(-1,msg,null);
			}

			@Override
			public void loginLogout() {
				Log.e(TAG, "loginLogout" );
				if (beldelinProxy.logoutListener != null) {
					beldelinProxy.logoutListener.onLogout("logout:back to login page");
				}
				loginListener.onComplete(-2,"loginLogout",null);
			}

			@Override
			public void exitGame() {
				Log.e(TAG, "exitGame" );
				// Ends the process when LD reports an exit from its login view.
				System.exit(0);
			}

			@Override
			public void accountCancellation() {
			}
		});
	}

	/**
	 * Each list entry is a key, then a quote-colon-quote, then the value, in the form passed to
	 * BeldelinUtil.listToJson. It carries the game id, LD uid and LD token.
	 */
	private void doBeldelinLogin(String uid, String usertoken, Activity activity, final Beldelin.LoginListener loginListener) {
		List<String> list = new ArrayList<String>();
		list.add("gameid\":\""+gameId);
		list.add("useruid\":\"" + uid);
		list.add("usertoken\":\"" + usertoken);

		String userinfo = BeldelinUtil.listToJson(list);
		// Shown here and hidden first thing in the server callback, so every result clears it.
		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		// Logs in to Beldelin under the channel name "ld", with the current debug flag.
		Beldelin.thirdPartyLogin(activity, userinfo, "ld", Beldelin.isDebug(), new Beldelin.RegistListener() {
			@Override
			public void onComplete(int code, String message, BeldelinEntity userEntity) {
				BeldelinToastUtil.hideProgressDialog();
				// When the login succeeds and real-name verification is needed, loginListener is
				// held back until the real-name dialog completes.
				if (code == 0 && BeldelinUtil.isNeedRealName()) {
					Message msg = Message.obtain();
					msg.obj = userEntity;
					msg.what = 1;
					// The dialog is opened on realnameHander's thread instead of inside this
					// callback.
					realnameHander.sendMessage(msg);
				} else {
					if (loginListener != null) {
						loginListener.onComplete(code, message, userEntity);
						// The indulge check runs only when certification is enabled, and only if a
						// listener was given.
						if (BeldelinUtil.isCertification()) {
							checkVerifiedInfo4kunlun(userEntity);
						}
					}
				}
			}
		});
	}

	/**
	 * An empty indulge value does nothing. "3" only logs. Any other value passes the entity to
	 * beldelinProxy.setIndulgeTime. Any exception, such as a null entity, is caught and its
	 * message logged.
	 */
	private void checkVerifiedInfo4kunlun(BeldelinEntity loginEntity) {
		try {
			if (TextUtils.isEmpty(loginEntity.getIndulge())) {
				return;
			}
			if ("3".equals(String.valueOf(loginEntity.getIndulge()))) {
				BeldelinUtil.logd(TAG, "实名认证成功，成年人");
			} else {
				BeldelinUtil.logd(TAG, "实名认证失败，成年人");
				beldelinProxy.setIndulgeTime(loginEntity);
			}

		} catch (Exception e) {
			BeldelinUtil.logd(TAG, e.getMessage());
		}
	}

	/**
	 * Returns without effect if no activity has been stored yet by init, doLogin or reLogin.
	 */
	private void showRealName() {
		if (mActivity == null) {
			return;
		}
		// 显示实名认证dialog
		dialog = new BeldelinLoginAppDialog(mActivity,
				null);
		dialog.isFromPurchase = true;
		// Consumes the back key so the verification step can't be skipped; every other key is left
		// to default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		// dialog is assigned even when the activity is finishing; it just isn't shown.
		if (!mActivity.isFinishing()) {
			dialog.show();
			dialog.showRealName(realNameListener);
		}
	}

	private void closeDialog(){
		if (dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}

	/**
	 * Tells the proxy's logoutListener, if one is set, with "onForceReLogin", then runs the normal
	 * doLogin flow with the new listener.
	 */
	@Override
	public void reLogin(final Activity activity,
			final Beldelin.LoginListener loginListener) {
		BeldelinUtil.logd(TAG, "logout");
		this.loginListener = loginListener;
		this.mActivity = activity;
		if (beldelinProxy.logoutListener != null) {
			beldelinProxy.logoutListener.onLogout("onForceReLogin");
		}
		doLogin(activity, loginListener);
	}

	/**
	 * Flow: prepare the single-channel purchase, fetch an order from Beldelin, then open LD's
	 * charge view with that order id.
	 */
	@Override
	public void purchase(final Activity activity, final String productDesc,final int price,
			final int appRate, String extra,
			final Beldelin.PurchaseDialogListener purchaseDialogListener) {
		BeldelinUtil.logd(TAG, "purchase" + ":" + productDesc + ","+price+"," +appRate + "," + extra);
		Beldelin.prepareSingleChannelPurchase(activity, extra, purchaseDialogListener);
		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		Beldelin.getOrder("ld",new Beldelin.GetOrderListener() {
			@Override
			public void onComplete(int code, String message, BeldelinDataEntity dataEntity) {
				BeldelinToastUtil.hideProgressDialog();
				if (code == 0) {
					String data = dataEntity.getData();
					try {
						// A missing order_id throws JSONException and is reported as -1 with a
						// toast.
						JSONObject json = BeldelinUtil.parseJson(data);
						final String orderId = json.getString("order_id");
						// Runs doSdkPay on the UI thread, since the order callback's thread is not
						// guaranteed to be the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								doSdkPay(activity, price,productDesc,orderId,appRate,purchaseDialogListener);
							}
						});
					} catch (JSONException e) {
						BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
						purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, message);
					// A non-zero order code and its message go straight to the caller.
					purchaseDialogListener.onComplete(code, message);
				}
			}
		});
	}

	/**
	 * payType is ignored; this overload behaves exactly like the one above.
	 */
	@Override
	public void purchase(Activity activity, String payType, final String productDesc,final int price, final int appRate, String extra, Beldelin.PurchaseDialogListener purchaseDialogListener) {
		purchase(activity,productDesc,price,appRate,extra,purchaseDialogListener);
	}

	/**
	 * Fills LdGameInfo from the bundle, using defaults for missing keys. For example, with server
	 * id 12 and no zoneName key, serverName becomes "s12". roleLevel and vipLevel go through
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException.
	 */
	public void submitRoleInfo(final Activity activity, Bundle bundle) {
		final LdGameInfo ledianGameInfo = new LdGameInfo();

		ledianGameInfo.uid = mUid;
		ledianGameInfo.serverId = Beldelin.getServerId();

		roleid = "default";
		if (bundle.containsKey("roleId")) {
			roleid = bundle.getString("roleId");
		}
		ledianGameInfo.roleId = roleid;

		roleName = "default";
		if (bundle.containsKey("roleName")) {
			roleName = bundle.getString("roleName");
		}
		ledianGameInfo.roleName = roleName;

		zoneName = "s"+Beldelin.getServerId();
		if (bundle.containsKey("zoneName")) {
			zoneName = bundle.getString("zoneName");
		}
		ledianGameInfo.serverName = zoneName;

		int roleLevel = 0;
		if (bundle.containsKey("roleLevel")) {
			roleLevel = Integer.parseInt(bundle.getString("roleLevel"));
		}
		ledianGameInfo.level = ""+roleLevel;

		int vipLevel = 0;
		if (bundle.containsKey("vipLevel")) {
			vipLevel = Integer.parseInt(bundle.getString("vipLevel"));
		}
		ledianGameInfo.vipLevel = vipLevel;
		// These four fields are fixed constants and are not taken from the bundle.
		ledianGameInfo.roleType = "战士";
		ledianGameInfo.money = "10000000000000";
		ledianGameInfo.partyName = "工会";
		ledianGameInfo.powerNum = 10000;

		// The role fields are stored for any submitType, but only "enterServer" reports them to
		// LD.
		String submitType = bundle.getString("submitType");
		if ("enterServer".equals(submitType)) {
			LdSdkManger.getInstance().enterGame(activity,ledianGameInfo,new EntryCallback(){
				@Override
				public void callback(int code, String msg) {
					BeldelinUtil.logd(TAG, "submitRoleInfo：" + code+msg);
				}
			});
		}
	}

	/**
	 * amount is the price turned into a string (price 600 gives "600"). productName and
	 * productDesc both get productDesc, and productId is always "12".
	 */
	private void doSdkPay(Activity activity,int price,String productDesc,final String cporderid,final int appRate,final Beldelin.PurchaseDialogListener purchaseDialogListener) {

		LdPayInfo payInfo = new LdPayInfo();
		payInfo.orderId = cporderid;
		payInfo.amount = price+"";
		payInfo.productId = "12";
		payInfo.productDesc = productDesc;
		payInfo.productName = productDesc;
		payInfo.roleId = roleid;
		payInfo.roleName = roleName;
		payInfo.serverId = Beldelin.getServerId();
		payInfo.serverName =zoneName;
		// The result of checkError is only logged; payment goes ahead either way.
		BeldelinUtil.logd(TAG, "payInfo:" + payInfo.checkError());
		// 可用渠道的支付SDK
		LdSdkManger.getInstance().showChargeView(activity,payInfo,new PayCallback() {
			@Override
			public void paySuccess(String s, String s1, String token) {
				Log.e(TAG, "paySuccess:"  +token);
				// Success is told to the proxy-wide purchaseListener, if set, and then to the
				// caller. Failure reports -1 and cancel reports -2, and both go only to the
				// caller.
				if(beldelinProxy.purchaseListener!=null){
					beldelinProxy.purchaseListener.onComplete(0, "充值成功");

				}
				purchaseDialogListener.onComplete(0, "充值成功");
			}

			@Override
			public void payFail(String message) {
				Log.e(TAG, "payFail:"  + message);
				purchaseDialogListener.onComplete(-1, "充值失败");
			}

			@Override
			public void payCancel() {
				Log.e(TAG, "payCancel" );
				purchaseDialogListener.onComplete(-2, "取消充值");
			}
		});
	}



	/**
	 * beldelinExitCallback runs only when LD reports code 0; any other code leaves the game
	 * running with no callback.
	 */
	@Override
	public void exit(final Activity activity,
			final Beldelin.ExitCallback beldelinExitCallback) {
		BeldelinUtil.logd(TAG, "exit");
		LdSdkManger.getInstance().showExitView(activity, new ExitCallBack(){
			@Override
			public void onFinish(int code, String msg) {
				if(code==0){
					beldelinExitCallback.onComplete();
				}
			}
		});
	}

	/**
	 * The lifecycle hooks below only log; LD needs nothing forwarded from them.
	 */
	@Override
	public void onCreate(Application applicationContext) {
		BeldelinUtil.logd(TAG, "onCreate");
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd(TAG, "onStop");
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd(TAG, "onResume");
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd(TAG, "onPause");
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd(TAG, "onRestart");
	}

	@Override
	public void onDestroy(Activity activity) {
		BeldelinUtil.logd(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		BeldelinUtil.logd(TAG, "onActivityResult: " + "requestCode="
				+ requestCode + ",resultCode=" + resultCode + ",data=" + data);
	}
}
