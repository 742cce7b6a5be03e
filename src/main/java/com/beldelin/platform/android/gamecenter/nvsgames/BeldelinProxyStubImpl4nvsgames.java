/*
 * Connects the Beldelin platform calls (init, login, purchase, logout, exit and activity
 * lifecycle) to the RocketCn game SDK. Init asks for privacy consent first, then starts the SDK,
 * and initData reports the SDK's result code to the stored init callback; the static isInit and
 * canReInit flags keep SDK state across instances. Login runs in steps: SDK login, then an SDK
 * real-name check, then doBeldelinLogin, which exchanges the SDK token for a Beldelin user. When
 * the platform itself needs real-name, a dialog posted through realnameHander finishes the login
 * through realNameListener. Purchase gets an order from the server, then doPay starts SDK payment
 * using the role data stored by submitRoleInfo and the openId saved at login.
 */
package com.beldelin.platform.android.gamecenter.nvsgames;

import static com.beldelin.platform.android.BeldelinUtil.logd;
import static com.beldelin.platform.android.BeldelinUtil.readPrefs;
import static com.beldelin.platform.android.BeldelinUtil.savePrefs;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.rocketapi.RocketCn;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.account.IAccountStatusChangeListener;
import com.bytedance.ttgame.rocketapi.account.IExitCallback;
import com.bytedance.ttgame.rocketapi.account.IRealVerifyListener;
import com.bytedance.ttgame.rocketapi.account.RealVerifyInfo;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.callback.InitCallback;
import com.bytedance.ttgame.rocketapi.callback.InitResult;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;
import com.bytedance.ttgame.rocketapi.realname.ICertificateService;
import com.bytedance.ttgame.rocketapi.realname.IRealNameService;
import com.bytedance.ttgame.rocketapi.realname.callback.IRealNameCallback;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinConf;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinLoginAppDialog;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinTrackingUtills;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinProxyStubImpl4nvsgames implements BeldelinProxyStub {
	private static final String TAG = "KunlunProxyStubImpl4nvsgames";
	/**
	 * Set by init. The initRocketCn callbacks call initData only when this is non-null, so an SDK
	 * init started from onCreate waits until init runs before it reports anything.
	 */
	private Beldelin.initCallback mInitCallback;
	private String appId;
	private Activity mActivity;

	private BeldelinProxy beldelinProxy;
	private boolean isSandbox = false;

	private UserInfoResult userInfoResult;
	/**
	 * 0 after SDK init succeeds, otherwise the SDK error code; initData passes it to
	 * mInitCallback.
	 */
	private int initRetCode;
	/**
	 * Static, so it outlives this instance; true only after an SDK init succeeded, and doLogin
	 * refuses with -10 while it is false.
	 */
	private static boolean isInit = false;
	/**
	 * False while an SDK init is running and true once one has finished either way; with isInit
	 * false, init starts a new SDK init only when this is true.
	 */
	private static boolean canReInit = false;
	/**
	 * Holds the listener from the latest doLogin or reLogin; every later login step, including the
	 * real-name dialog, reports to it.
	 */
	private Beldelin.LoginListener mLoginListener;
	/**
	 * The sdk_open_id from the last successful Beldelin login; doPay sends it with each payment.
	 */
	private String openId;
	BeldelinLoginAppDialog dialog;

	/**
	 * A Handler built without a Looper runs on the looper of the thread that created this object.
	 * what 1 builds and shows the real-name dialog; any other value dismisses it, and
	 * realNameListener posts 2.
	 */
	Handler realnameHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showRealName();
			}
			else {
				if(mActivity != null && dialog.isShowing())
					dialog.dismiss();
			}
		}
	};

	/**
	 * Receives the outcome of the platform real-name dialog. Code 0 dismisses the dialog, reports
	 * success with the stored user and applies the indulge check. A positive code only shows its
	 * message, so the dialog stays open.
	 */
	Beldelin.DialogListener realNameListener = new Beldelin.DialogListener() {

		@Override
		public void onComplete(int code, String retMsg) {
			if (code == 0) {
				Message msg = Message.obtain();
				msg.what = 2;
				realnameHander.sendMessage(msg);
				mLoginListener.onComplete(code, retMsg, Beldelin.getUserEntity());
				checkVerifiedInfoBeldelin(Beldelin.getUserEntity());
				closeDialog();
				return;
			} else if (code > 0) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BeldelinToastUtil.showMessage(mActivity, retMsg);
					}
				});
				return;
			}
			// Negative codes are decided by the type read with getTypeFromMark2(1000): "2", "6" or
			// "7" count as a successful login, "1" ends it with -102, and any other value reports
			// nothing.
			String typeFromMark2 = BeldelinUtil.getTypeFromMark2(1000);
			if ("2".equals(typeFromMark2) || "7".equals(typeFromMark2) || "6".equals(typeFromMark2)) {
				mLoginListener.onComplete(0, "login success", Beldelin.getUserEntity());
				checkVerifiedInfoBeldelin(Beldelin.getUserEntity());
				closeDialog();
			}
			if ("1".equals(typeFromMark2)) {
				mLoginListener.onComplete(-102, "登录失败，需要实名认证", null);
				closeDialog();
			}
		}
	};

	/**
	 * With no consent yet, the SDK shows its privacy prompt; a refusal or a failed prompt ends the
	 * process with System.exit(0), and consent starts initRocketCn. Already initialised goes
	 * straight to initData, and a finished but failed init is retried. The "init" tracking action
	 * is reported on every path, before any async result arrives.
	 */
	@Override
	public void init(Activity activity, Beldelin.initCallback callback) {
		logd(TAG, "init");

		this.beldelinProxy = BeldelinProxy.getInstance();
		mInitCallback = callback;
		mActivity = activity;

		// Consent is checked first because onCreate only starts the SDK when consent was already
		// given.
		if (!RocketCn.getInstance().isAgreedPrivacyProtection()) {
			RocketCn.getInstance().privacyProtection(activity, new ICallback<Boolean>() {
				@Override
				public void onSuccess(Boolean isAgreed) {
					if (!isAgreed) {
						logd(TAG, "用户未同意隐私协议.");
						System.exit(0);
					} else {
						initRocketCn(activity.getApplication());
					}
				}

				@Override
				public void onFailed(Boolean tip) {
					logd(TAG, "privacyProtection failed.");
					System.exit(0);
				}
			});
		} else if (isInit) {
			initData();
		} else if (canReInit) {
			initRocketCn(activity.getApplication());
		} else {
			// The init that onCreate started is still running; its completion calls initData.
			logd(TAG, "init has been called");
		}

		BeldelinTrackingUtills.getInstance(activity).reportAction("init", "", "");
	}

	/**
	 * Clearing canReInit first makes a concurrent init call wait instead of starting a second SDK
	 * init; both callbacks set it back to true. The secure service component is passed to the SDK
	 * init as an extra module.
	 */
	private void initRocketCn(Application application) {
		logd(TAG, "initRocketCn");

		canReInit = false;

		ISecureService secureService = (ISecureService) RocketCn.getInstance().getComponent(ISecureService.class);
		RocketCn.getInstance().init(application, new InitCallback() {
			@Override
			public void onSuccess(InitResult initResult) {
				logd(TAG, "did:" + initResult.did);
				isInit = true;
				canReInit = true;
				initRetCode = 0;

				if (mInitCallback != null) {
					initData();
				}
			}

			@Override
			public void onFailed(GSDKError gsdkError) {
				logd(TAG, "code:" + gsdkError.getCode() + " " + "message:" + gsdkError.getMessage());
				isInit = false;
				canReInit = true;
				initRetCode = gsdkError.getCode();

				if (mInitCallback != null) {
					initData();
				}
			}
		}, new IModuleApi[]{secureService});
	}

	/**
	 * Needs mInitCallback and mActivity, so it runs only after init. It reads appId and the
	 * sandbox flag from the proxy metadata, applies the debug, BOE and sandbox switches, registers
	 * the account listener, and then reports initRetCode.
	 */
	private void initData() {
		logd(TAG, "initData");

		appId = String.valueOf(beldelinProxy.getMetaData().get("Beldelin.nvsgames.appId"));
		isSandbox = beldelinProxy.getMetaData().getBoolean("gsdk.sandbox", false);

		RocketCn.getInstance().setDebug(mActivity, beldelinProxy.getMetaData().getBoolean("gsdk.debug", false));
		RocketCn.getInstance().setBOEEnable(mActivity, beldelinProxy.getMetaData().getBoolean("gsdk.BOE", false), beldelinProxy.getMetaData().getString("gsdk.boeHeader"));
		RocketCn.getInstance().setSandboxEnable(mActivity, isSandbox);

		// A forced SDK logout reaches logoutListener as "force". An account switch rereads the
		// saved server id and reruns the real-name check and Beldelin login with the new account's
		// result. An exit event goes to exitCallback.
		RocketCn.getInstance().onAccountStatusChangedListener(mActivity, new IAccountStatusChangeListener() {
			@Override
			public void onLogout() {
				logd(TAG, "onAccountStatusChangedListener::onLogout");
				if (beldelinProxy.logoutListener != null) {
					beldelinProxy.logoutListener.onLogout("force");
				}
			}

			@Override
			public void onSwitchAccount(UserInfoResult userInfoResult) {
				logd(TAG, "onAccountStatusChangedListener::onSwitchAccount");

				beldelinProxy.channelServerId = readPrefs(mActivity, "beldelin_nvsgames", "serverId");
				// Falls back to the product id plus "001": product id "123" with nothing saved
				// gives "123001".
				beldelinProxy.channelServerId = TextUtils.isEmpty(beldelinProxy.channelServerId) ? Beldelin.getProductId() + "001" : beldelinProxy.channelServerId;

				BeldelinProxyStubImpl4nvsgames.this.userInfoResult = userInfoResult;
				checkVerifiedInfo();
			}

			@Override
			public void onExitGame(boolean exit) {
				logd(TAG, "onAccountStatusChangedListener::onExitGame");
				if (beldelinProxy.exitCallback != null) {
					beldelinProxy.exitCallback.onComplete();
				}
			}
		});

		// Called on SDK init failure as well, so the caller receives the SDK error code.
		mInitCallback.onComplete(initRetCode, "");
	}

	/**
	 * The saved server id is loaded before login because doBeldelinLogin sends it as server_id. On
	 * success the result is stored and the real-name check follows. On failure the SDK code and
	 * message go straight to the listener and the error tag is reported.
	 */
	@Override
	public void doLogin(final Activity activity, Beldelin.LoginListener loginListener) {
		logd(TAG, "doLogin");
		mLoginListener = loginListener;
		beldelinProxy = BeldelinProxy.getInstance();
		this.mActivity = activity;

		if (!isInit) {
			loginListener.onComplete(-10, "初始化未完成", null);
			return;
		}

		BeldelinTrackingUtills.getInstance(activity).reportAction("nvsgamesLogin", "", "");
		beldelinProxy.channelServerId = readPrefs(mActivity, "beldelin_nvsgames", "serverId");
		beldelinProxy.channelServerId = TextUtils.isEmpty(beldelinProxy.channelServerId) ? Beldelin.getProductId() + "001" : beldelinProxy.channelServerId;
		// 发起登录请求
		RocketCn.getInstance().login(activity, new IAccountCallback<UserInfoResult>() {
			@Override
			public void onSuccess(UserInfoResult userInfoResult) {
				logd(TAG, "login onSuccess::" + userInfoResult.data.toString());

				BeldelinProxyStubImpl4nvsgames.this.userInfoResult = userInfoResult;
				checkVerifiedInfo();
			}

			@Override
			public void onFailed(UserInfoResult userInfoResult) {
				logd(TAG, "login onFailed::" + userInfoResult.gsdkError.toString());

				BeldelinProxyStubImpl4nvsgames.this.userInfoResult = userInfoResult;
				loginListener.onComplete(userInfoResult.gsdkError.getCode(), userInfoResult.gsdkError.getMessage(), null);
				String nvsgamesErrTag = BeldelinTrackingUtills.getInstance(activity).getErrTag("nvsgamesLogin");
				BeldelinTrackingUtills.getInstance(activity).reportAction(nvsgamesErrTag, userInfoResult.gsdkError.toString(), "");
			}
		});
	}

	/**
	 * Verified with no parent verification needed goes on to doBeldelinLogin; any other answer
	 * opens the SDK compliance dialog. A failed query ends the login with -101 and the SDK code
	 * and message.
	 */
	private void checkVerifiedInfo() {
		IRealNameService realNameService = (IRealNameService) RocketCn.getInstance().getComponent(IRealNameService.class);
		realNameService.hasVerified(mActivity, new IRealVerifyListener() {
			@Override
			public void onResponse(RealVerifyInfo realVerifyInfo) {
				if (realVerifyInfo.isVerify() && !realVerifyInfo.isNeedParentVerify()) {
					doBeldelinLogin();
				} else {
					showVerifyDialog();
				}
			}

			@Override
			public void onFail(RealVerifyInfo realVerifyInfo) {
				mLoginListener.onComplete(-101, "realNameVerify err::code:" + realVerifyInfo.getGsdkError().getCode() + " " + realVerifyInfo.getGsdkError().getMessage(), null);
			}
		});
	}

	/**
	 * Code 0 from the compliance dialog continues to doBeldelinLogin; any other code ends the
	 * login with -1.
	 */
	private void showVerifyDialog() {
		ICertificateService certificateService = (ICertificateService) RocketCn.getInstance().getComponent(ICertificateService.class);
		certificateService.requestComplianceRealNameAuth(mActivity, new IRealNameCallback() {
			@Override
			public void onResult(GSDKError result) {
				if (result.getCode() == 0) {
					logd(TAG, "realNameVerify success::" + result.getMessage());
					doBeldelinLogin();
				} else {
					mLoginListener.onComplete(-1, "realNameVerify failed", null);
				}
			}
		});
	}

	/**
	 * Exchanges the SDK token for a Beldelin user. Each entry is a key and value joined by the
	 * quote-colon-quote separator, and listToJson assembles them into the JSON token.
	 * userInfoResult must already hold a successful login.
	 */
	private void doBeldelinLogin() {
		List<String> params = new ArrayList<String>();
		params.add("app_id\":\"" + appId);
		params.add("access_token\":\"" + userInfoResult.data.getToken());
		params.add("server_id\":\"" + beldelinProxy.channelServerId);
		// The sandbox entry is sent as "1" or "0", matching the suffix purchase adds to order ids.
		params.add("sandbox\":\"" + (isSandbox ? "1" : "0"));
		params.add("v\":\"2.0");
		final String token = BeldelinUtil.listToJson(params);

		// The progress dialog stays up until the callback hides it, which it does first on every
		// outcome.
		BeldelinToastUtil.showProgressDialog(mActivity, "", "加载中……");
		Beldelin.thirdPartyLogin(mActivity, token, "nvsgames", Beldelin.isDebug(), new Beldelin.RegistListener() {

			@Override
			public void onComplete(int code, String message, BeldelinEntity obj) {
				BeldelinToastUtil.hideProgressDialog();
				try {
					JSONObject jb = new JSONObject(obj.getThirdPartyData());
					// A failed login (no entity), unreadable data or a missing sdk_open_id ends
					// the login in the catch below.
					if (jb.has("sdk_open_id") == false) {
						throw new JSONException("no sdk_open_id");
					}
					openId = String.valueOf(jb.get("sdk_open_id"));
					// The SDK token and user type are added to the third-party data before
					// setUser, so later calls to Beldelin.getUserEntity see them.
					jb.put("accesstoken", userInfoResult.data.getToken());
					jb.put("userType", userInfoResult.data.getExtraData().getUserType());
					obj.setThirdPartyData(jb.toString());

					Beldelin.setUser(obj);
					// When the login succeeds and real-name is required, the login result is sent
					// by realNameListener after the dialog, not here. The message goes through
					// realnameHander so the dialog is created by its handler.
					if (code == 0 && BeldelinUtil.isNeedRealName()) {
						Message msg = Message.obtain();
						msg.obj = obj;
						msg.what = 1;
						realnameHander.sendMessage(msg);
					} else {
						mLoginListener.onComplete(code, message, obj);
						// When no platform real-name dialog is needed, the indulge check runs only
						// if certification is enabled.
						if (BeldelinUtil.isCertification()) {
							checkVerifiedInfoBeldelin(obj);
						}
					}
					String nvsgamesSuccTag = BeldelinTrackingUtills.getInstance(mActivity).getSuccessTag("nvsgamesLogin");
					String beldelinTag = code == 0 ? nvsgamesSuccTag : BeldelinTrackingUtills.getInstance(mActivity).getErrTag("nvsgamesLogin");
					BeldelinTrackingUtills.getInstance(mActivity).reportAction(beldelinTag, "", "");
				} catch (Exception e) {
					// When code is 0 the failure came from the data, so it is reported as -1 with
					// the exception text; otherwise the server's code and message pass through. No
					// tracking tag is reported on this path.
					mLoginListener.onComplete(code == 0 ? -1 : code, code == 0 ? e.getMessage() : message, null);
				}
			}
		});
	}

	/**
	 * Persists the id under "beldelin_nvsgames" so that doLogin, reLogin and account switches read
	 * it back.
	 */
	public void setChannelServerId(String serverId) {
		beldelinProxy.channelServerId = serverId;
		savePrefs(mActivity, "beldelin_nvsgames", "serverId", serverId);
	}

	/**
	 * doPay reads unique_key, roleLevel, vipLevel and roleName from this bundle.
	 */
	public void submitRoleInfo(Activity activity, Bundle roleInfo) {
		beldelinProxy.roleInfo = roleInfo;
	}


	/**
	 * count and consumeStr are only logged here; consumeStr also goes to
	 * prepareSingleChannelPurchase. The price and afid are attached as order extension entries
	 * before the server order request.
	 */
	@Override
	public void purchase(Activity activity, final String productName, final int price, int count, String consumeStr, final Beldelin.PurchaseDialogListener purchaseDialogListener) {
		logd(TAG, "purchase:" + productName + "," + price + "," + count  + "," +  consumeStr);
		this.mActivity = activity;

		Beldelin.prepareSingleChannelPurchase(activity, consumeStr, purchaseDialogListener);

		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");

		BeldelinTrackingUtills.getInstance(activity).reportAction("Payment", productName, "");

		List<String> params = new ArrayList<String>();
		params.add("price\":\"" + price);
		params.add("afid\":\"" + BeldelinConf.getParam("Beldelin_afid"));
		Beldelin.setPayOrderExt(params);

		BeldelinTrackingUtills.getInstance(activity).reportAction("GetOrder", productName, "");
		final String getOrderSuccTag = BeldelinTrackingUtills.getInstance(activity).getSuccessTag("GetOrder");
		final String getOrderErrTag = BeldelinTrackingUtills.getInstance(activity).getErrTag("GetOrder");

		Beldelin.getOrder("nvsgames", new Beldelin.GetOrderListener() {
			@Override
			public void onComplete(int ret, String msg, BeldelinDataEntity obj) {
				BeldelinToastUtil.hideProgressDialog();

				// A non-zero ret shows the server message, reports the error tag and passes ret
				// on. An order response that cannot be parsed reports -1.
				if (ret == 0) {
					String jsonStr = obj.getData();
					try {
						// The server order id gets the sandbox flag as a suffix: "A100" outside
						// sandbox becomes "A100___0".
						JSONObject jsonObj = BeldelinUtil.parseJson(jsonStr);
						// 订单号后附加沙盒标记
						final String orderId = jsonObj.getString("order_id") + "___" + (isSandbox ? "1" : "0");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								doPay(activity, productName, orderId, price, purchaseDialogListener);
							}
						});

						BeldelinTrackingUtills.getInstance(activity).reportAction(getOrderSuccTag, productName, "");
					} catch (JSONException e) {
						BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
						BeldelinTrackingUtills.getInstance(activity).reportAction(getOrderErrTag, "生成订单失败，请稍后再试", "");
						purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
					}

				} else {
					BeldelinToastUtil.showMessage(activity, msg);
					BeldelinTrackingUtills.getInstance(activity).reportAction(getOrderErrTag, msg, "");
					purchaseDialogListener.onComplete(ret, msg);
				}
			}
		});
	}

	// 执行购买操作
	private void doPay(Activity activity, final String productName, final String orderId, final int price, final Beldelin.PurchaseDialogListener purchaseDialogListener) {
		// The amount is the price exactly as passed to purchase, in CNY, and the suffixed order id
		// travels as extra info.
		RocketPayInfo rocketPayInfo = new RocketPayInfo();
		rocketPayInfo.setAmount(price);
		rocketPayInfo.setCurrency("CNY");
		rocketPayInfo.setExtraInfo(orderId);
		// goodsID and roleInfo come from BeldelinProxy. roleInfo must be set through submitRoleInfo
		// before paying.
		rocketPayInfo.setProductId(beldelinProxy.goodsID);
		rocketPayInfo.setRoleId(beldelinProxy.roleInfo.getString("unique_key", ""));
		rocketPayInfo.setRoleLevel(beldelinProxy.roleInfo.getString("roleLevel", ""));
		// vipLevel is stored as a string and parsed to an int, with "0" used when the key is
		// absent.
		rocketPayInfo.setRoleVipLevel(Integer.parseInt(beldelinProxy.roleInfo.getString("vipLevel", "0")));
		rocketPayInfo.setRoleName(beldelinProxy.roleInfo.getString("roleName", ""));
		rocketPayInfo.setServerId(beldelinProxy.channelServerId);
		rocketPayInfo.setActivity("");
		rocketPayInfo.setSdkOpenId(openId);

		BeldelinTrackingUtills.getInstance(mActivity).reportAction("Purchase", orderId, "");
		final String payErrTag = BeldelinTrackingUtills.getInstance(activity).getErrTag("Purchase");
		final String paySuccTag = BeldelinTrackingUtills.getInstance(activity).getSuccessTag("Purchase");

		// 拉起支付
		RocketCn.getInstance().pay(activity, rocketPayInfo, new IPayCallback<RocketPayResult>() {
			@Override
			public void onSuccess(RocketPayResult rocketPayResult) {
				logd(TAG, "onSuccess::" + rocketPayResult.toString());
				if (beldelinProxy.purchaseListener != null) {
					beldelinProxy.purchaseListener.onComplete(0, orderId);
				}
				BeldelinToastUtil.showMessage(activity, "充值完成");
				purchaseDialogListener.onComplete(0, "nvsgames onPaymentCompleted");
				BeldelinTrackingUtills.getInstance(mActivity).reportAction(paySuccTag, orderId, "");
			}

			@Override
			public void onFailed(RocketPayResult rocketPayResult) {
				logd(TAG, "onFailed::" + rocketPayResult.toString());

				purchaseDialogListener.onComplete(rocketPayResult.gsdkError.getCode(), rocketPayResult.gsdkError.getMessage());
				BeldelinTrackingUtills.getInstance(mActivity).reportAction(payErrTag, orderId, "");
			}
		});
	}

	/**
	 * tradeInfo is dropped; goodsName, totalFee, num and remark map onto the first overload.
	 */
	@Override
	public void purchase(Activity activity, String tradeInfo, String goodsName, int totalFee, int num, String remark, Beldelin.PurchaseDialogListener purchaseDialogListener) {
		this.purchase(activity, goodsName, totalFee, num, remark, purchaseDialogListener);
	}


	/**
	 * Logs the SDK out only while it reports a login, then runs doLogin. A failed logout informs
	 * logoutListener and ends the login with -1001.
	 */
	@Override
	public void reLogin(final Activity activity, Beldelin.LoginListener loginListener) {
		logd(TAG, "reLogin");
		mLoginListener = loginListener;
		mActivity = activity;

		// Read with no default; doLogin rereads it and applies the product-id default.
		beldelinProxy.channelServerId = readPrefs(activity, "beldelin_nvsgames", "serverId");

		// 如果当前处于登录态才进行logout操作
		if (RocketCn.getInstance().isLogin()) {
			RocketCn.getInstance().logout(activity, new IAccountCallback<UserInfoResult>() {
				@Override
				public void onSuccess(UserInfoResult userInfoResult) {
					logd(TAG, "logout onSuccess::" + userInfoResult.toString());

					BeldelinProxyStubImpl4nvsgames.this.userInfoResult = userInfoResult;
					doLogin(activity, loginListener);
				}

				@Override
				public void onFailed(UserInfoResult userInfoResult) {
					logd(TAG, "logout onFailed::" + userInfoResult.gsdkError.getMessage());

					if (beldelinProxy.logoutListener != null) {
						beldelinProxy.logoutListener.onLogout(userInfoResult.gsdkError.getMessage());
					}

					loginListener.onComplete(-1001, userInfoResult.gsdkError.getMessage(), null);
				}
			});
		} else {
			doLogin(activity, loginListener);
		}
	}

	/**
	 * Beldelin.logout runs only after the SDK logout succeeds. logoutListener is informed on both
	 * outcomes.
	 */
	public void logout(final Activity activity) {
		logd(TAG, "logout");

		RocketCn.getInstance().logout(activity, new IAccountCallback<UserInfoResult>() {
			@Override
			public void onSuccess(UserInfoResult userInfoResult) {
				logd(TAG, "logout onSuccess::" + userInfoResult.toString());
				Beldelin.logout(activity);

				if (beldelinProxy.logoutListener != null) {
					// On success the listener gets the result's string form; on failure it gets
					// the SDK error message.
					beldelinProxy.logoutListener.onLogout(userInfoResult.toString());
				}
			}

			@Override
			public void onFailed(UserInfoResult userInfoResult) {
				logd(TAG, "logout onFailed::" + userInfoResult.gsdkError.getMessage());

				if (beldelinProxy.logoutListener != null) {
					beldelinProxy.logoutListener.onLogout(userInfoResult.gsdkError.getMessage());
				}
			}
		});
	}


	/**
	 * The SDK's exit maps to onComplete, and its no-dialog case maps to onNodialog.
	 */
	@Override
	public void exit(Activity activity, final Beldelin.ExitCallback exitCallback) {
		logd(TAG, "exit");

		RocketCn.getInstance().exit(activity, new IExitCallback() {
			@Override
			public void onExit() {
				exitCallback.onComplete();
			}

			@Override
			public void noExitDialog() {
				exitCallback.onNodialog();
			}
		});
	}

	/**
	 * An empty indulge value does nothing, "3" only logs, and any other value hands the entity to
	 * setIndulgeTime. Exceptions, such as from a null entity, are logged and swallowed, so login
	 * reporting is never interrupted.
	 */
	private void checkVerifiedInfoBeldelin(BeldelinEntity obj) {
		try {
			if (TextUtils.isEmpty(obj.getIndulge()))
				return;
			if ("3".equals(String.valueOf(obj.getIndulge()))) {
				logd(TAG, "实名认证成功，成年人");
			} else {
				logd(TAG, "实名认证失败，成年人");
				beldelinProxy.setIndulgeTime(obj);
			}
		}catch (Exception e){
			logd(TAG, e.getMessage());
		}
	}

	/**
	 * The key listener returns true for the back key, which consumes it, so back cannot close the
	 * dialog. The dialog is created even when the activity is finishing, but it is shown and given
	 * realNameListener only when the activity is not finishing.
	 */
	private void showRealName() {
		if(mActivity == null)
			return;
		dialog = new BeldelinLoginAppDialog(mActivity, null);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				return keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK;
			}
		});
		dialog.isFromPurchase = true;
		if (mActivity.isFinishing() == false) {
			dialog.show();
			dialog.showRealName(realNameListener);
		}
	}

	/**
	 * Does nothing when no dialog has been created yet or the dialog is already hidden.
	 */
	private void closeDialog() {
		if(dialog != null) {
			if(dialog.isShowing())
				dialog.dismiss();
		}
	}

	/**
	 * onNewIntent
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		logd(TAG, "onNewIntent");
		// Forwards the intent to the SDK so it can handle it.
		RocketCn.getInstance().onNewIntent(activity, intent);
	}

	/**
	 * onRequestPermissionsResult
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are only logged and are not passed to the SDK.
		logd(TAG, "onRequestPermissionsResult");
	}

	/**
	 * onStop
	 */
	@Override
	public void onStop(Activity activity) {
		logd(TAG, "onStop");
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume(Activity activity) {
		logd(TAG, "onResume");
	}

	/**
	 * onPause（应用进入后台时触发）
	 */
	@Override
	public void onPause(Activity activity) {
		logd(TAG, "onPause");
	}

	/**
	 * onRestart
	 */
	@Override
	public void onRestart(Activity activity) {
		logd(TAG, "onRestart");
		// Passed on to the SDK; onStop, onResume and onPause only log.
		RocketCn.getInstance().onRestart(activity);
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Application application) {
		logd(TAG, "onCreate");
		// Starts the SDK early only when consent was already given; first-run consent is handled
		// by init.
		if (RocketCn.getInstance().isAgreedPrivacyProtection()) {
			initRocketCn(application);
		}
	}

	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy(Activity activity) {
		logd(TAG, "onDestroy");
		RocketCn.getInstance().onDestroy();
	}

	/**
	 * onActivityResult
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		logd(TAG, "onActivityResult");
		// The result is passed to the SDK's handler for the current activity.
		RocketCn.getInstance().onActivityResultForCurrent(activity, requestCode, resultCode, data);
	}

}
