/*
 * Adapts the game's generic login, payment, role-report and lifecycle calls to the U8 platform
 * SDK. init registers a single U8 listener whose callbacks carry login, account-switch, logout and
 * payment results back to the listeners stored in fields by doLogin and purchase. A login token
 * from U8 is exchanged through Beldelin.thirdPartyLogin before the game's listener sees it. A
 * purchase first fetches an order id from the game's server, then pays through U8 on the UI
 * thread, using the role data and server name kept by the last submitRoleInfo call.
 */
package com.beldelin.platform.android.gamecenter.maowan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.kaopu.supersdk.api.KPSuperSDK;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinProxyStubImpl4maowan implements BeldelinProxyStub {

	private static final String TAG = "KunlunProxyStubImpl4maowan";
	private Activity mActivity;
	private Beldelin.LoginListener loginListener;
	/**
	 * Read from manifest metadata in init; doBeldelinLogin and doPay both read it, so init must
	 * run first.
	 */
	private int appid;
	private Beldelin.PurchaseDialogListener purchaseDialogListener;
	/**
	 * Starts as an empty Bundle, so a payment made before any submitRoleInfo call falls back to
	 * doPay's default role values.
	 */
	private Bundle dataBundle = new Bundle();
	private UserExtraData data;
	/**
	 * Set only by submitRoleInfo and reused as the server name in doPay.
	 */
	private String serverName;
	private BeldelinProxy beldelinProxy;

	@Override
	public void init(final Activity activity, final Beldelin.initCallback initCallback) {
		beldelinProxy = BeldelinProxy.getInstance();
		BeldelinUtil.logd(TAG, "init");
		mActivity = activity;
		// The metadata value must be stored as an integer for getInt to return it.
		appid = beldelinProxy.getMetaData().getInt("Beldelin.maowan.appId");
		U8Platform.getInstance().init(activity, new U8InitListener() {
			@Override
			public void onInitResult(int code, String msg) {
				BeldelinUtil.logd(TAG, "初始化结果：" + "code：" + code + ";msg:" + msg);
				// Only code 1 (mapped to 0) and code 2 (mapped to -1) reach initCallback; any
				// other code is logged and dropped.
				switch (code) {
					case 1:
						initCallback.onComplete(0, "初始化完成");
						break;
					case 2:
						initCallback.onComplete(-1, "初始化失败");
						break;
					default:
						break;
				}
			}

			@Override
			public void onLoginResult(int code, UToken uToken) {
				BeldelinUtil.logd(TAG, "登陆结果：" + "code：" + code + ";uToken:" + uToken);
				switch (code) {
					// Code 4 hands the token to the server exchange, so loginListener hears of
					// success only after thirdPartyLogin answers, not directly from U8.
					case 4:
						// 登陆成功
						// 执行UToken验证操作等相关操作
						doBeldelinLogin(mActivity, uToken);
						break;
					case 5:
						// 登陆失败

						loginListener.onComplete(code, "登陆失败", null);
						break;
					default:
						break;
				}
			}

			@Override
			public void onSwitchAccount(UToken uToken) {
				// 切换用户成功
				// 执行UToken验证操作等相关操作
				doBeldelinLogin(mActivity, uToken);
			}

			@Override
			public void onLogout() {
				// 登出、切换用户登出，游戏应切换回登陆界面
				if (beldelinProxy.logoutListener != null) {
					beldelinProxy.logoutListener.onLogout("reLogin");
				}
				doLogin(activity, loginListener);
			}

			@Override
			public void onPayResult(int code, String msg) {
				BeldelinUtil.logd(TAG, "支付结果. code:" + code + ";msg:" + msg);

				// Success (10) calls the global purchaseListener and then the dialog listener with
				// 0; failure (34) maps to -2 and cancel (33) to -1; other codes are logged only.
				switch (code) {
					case 10:
						BeldelinToastUtil.showMessage(activity, "支付成功:"+msg);
						if (beldelinProxy.purchaseListener != null) {
							beldelinProxy.purchaseListener.onComplete(0, msg);
						}
						purchaseDialogListener.onComplete(0, "maowan purchase finish");
						break;
					case 34:
						BeldelinToastUtil.showMessage(activity, "支付失败：" + msg);
						purchaseDialogListener.onComplete(-2, "maowan purchase error");
						break;
					case 33:
						BeldelinToastUtil.showMessage(activity, "取消支付");
						purchaseDialogListener.onComplete(-1, "maowan purchase cancel");
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Turns a U8 token into the game's account by posting app id, user id and token to
	 * thirdPartyLogin and passing its result straight to loginListener.
	 */
	private void doBeldelinLogin(Activity activity, UToken uToken) {
		String uid = uToken.getUserID() + "";
		String token = uToken.getToken();
		List<String> params = new ArrayList<String>();
		// Each entry joins key and value with a quote-colon-quote separator, the form
		// BeldelinUtil.listToJson takes.
		params.add("appId\":\"" + appid);
		params.add("userId\":\"" + uid);
		params.add("token\":\"" + token);

		Beldelin.thirdPartyLogin(activity, BeldelinUtil.listToJson(params), "maowan",
				Beldelin.isDebug(), new Beldelin.RegistListener() {

					@Override
					public void onComplete(int code, String msg, BeldelinEntity data) {
						loginListener.onComplete(code, msg, data);
					}
				});
	}

	@Override
	public void doLogin(Activity activity, Beldelin.LoginListener loginListener) {
		BeldelinUtil.logd(TAG, "login");
		this.loginListener = loginListener;
		U8Platform.getInstance().login(activity);
	}

	@Override
	public void reLogin(final Activity activity, Beldelin.LoginListener loginListener) {
		BeldelinUtil.logd(TAG, "relogin");
		U8Platform.getInstance().logout();
	}

	@Override
	public void purchase(final Activity activity, final String itemName, final int price, final int appRate,
						 final String pointRate, final Beldelin.PurchaseDialogListener purchaseDialogListener) {
		BeldelinUtil.logd(TAG, "purchase:" + itemName + "," + price + "," + appRate + "," + pointRate);
		// Kept in a field so onPayResult, which runs later in init's listener, can report to the
		// same listener.
		this.purchaseDialogListener = purchaseDialogListener;
		Beldelin.prepareSingleChannelPurchase(activity, pointRate, purchaseDialogListener);
		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		Beldelin.getOrder("maowan", new Beldelin.GetOrderListener() {
			@Override
			public void onComplete(int code, String msg, BeldelinDataEntity entity) {
				// The progress dialog is hidden before any branch so it closes on success, JSON
				// failure and server error alike.
				BeldelinToastUtil.hideProgressDialog();
				if (code == 0) {
					String data = entity.getData();
					try {
						final JSONObject object = BeldelinUtil.parseJson(data);
						//获取订单ID
						final String orderId = object.getString("order_id");
						activity.runOnUiThread(new Runnable() {
							// The order id is ready here; payment is started on the UI thread,
							// which lets this callback arrive on any thread.
							@Override
							public void run() {
								// price is in hundredths and is rounded to whole units, e.g. 650
								// becomes 6.5f and then 7, while 649 becomes 6.
								float money = price / 100f;
								doPay(activity, itemName, Math.round(money), appRate, orderId, purchaseDialogListener);
							}
						});
					} catch (JSONException e) {
						BeldelinUtil.logd(TAG, e.getMessage());
						BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
						purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, msg);
					purchaseDialogListener.onComplete(code, msg);
				}
			}
		});
	}

	@Override
	public void purchase(Activity activity, String serverId, String itemName, int price, int appRate, String cpInfo, Beldelin.PurchaseDialogListener purchaseDialogListener) {
		purchase(activity, itemName, price, appRate, cpInfo, purchaseDialogListener);
	}

	/**
	 * Builds a U8 role report from the bundle, filling defaults for missing keys, and keeps the
	 * bundle and server name for later payments.
	 */
	public void submitRoleInfo(Activity activity, Bundle dataBundle) {
		BeldelinUtil.logd(TAG, "submitRoleInfo" + dataBundle.toString());

		int SUBMIT_TYPE;
		// submitType maps to U8 data types: "createRole" becomes 2, "upgrade" becomes 4, and a
		// missing or any other value becomes 3, the missing case also logging a warning.
		if (!dataBundle.containsKey("submitType")) {
			BeldelinUtil.logd(TAG, "beldelin err：please set SUBMIT_TYPE");
			SUBMIT_TYPE = 3;
		} else if ("createRole".equals(dataBundle.getString("submitType"))) {
			SUBMIT_TYPE = 2;
		} else if ("upgrade".equals(dataBundle.getString("submitType"))) {
			SUBMIT_TYPE = 4;
		} else {
			SUBMIT_TYPE = 3;
		}

		data = new UserExtraData();

		int moneyNum = dataBundle.containsKey("roleBalance") ? BeldelinUtil.parseInt(dataBundle.get("roleBalance")) : 0;
		long roleCTime = dataBundle.containsKey("roleCTime") ? dataBundle.getLong("roleCTime") : 1;

		String roleId = dataBundle.containsKey("roleId") ? dataBundle.getString("roleId") : "1";
		String roleName = dataBundle.containsKey("roleName") ? dataBundle.getString("roleName") : "";
		String roleLevel = dataBundle.containsKey("roleLevel") ? dataBundle.getString("roleLevel") : "1";
		String vipLevel = dataBundle.containsKey("vipLevel") ? dataBundle.getString("vipLevel") : "0";
		// Defaults to "s" plus the server id, e.g. "s12" for server "12", unless the bundle names
		// a zone.
		serverName = "s" + Beldelin.getServerId();
		if (dataBundle.containsKey("zoneName")) {
			serverName = dataBundle.getString("zoneName");
		}

		data.setDataType(SUBMIT_TYPE);
		data.setMoneyNum(moneyNum);
		data.setRoleCreateTime(roleCTime);
		data.setRoleID(roleId);
		data.setRoleName(roleName);
		data.setRoleLevel(roleLevel);
		data.setRoleLevelUpTime(System.currentTimeMillis() / 1000l);
		// Integer.parseInt throws NumberFormatException if the server id is not a plain integer.
		data.setServerID(Integer.parseInt(Beldelin.getServerId()));
		data.setServerName(serverName);
		data.setVip(vipLevel);
		// Replaces the stored bundle so doPay reads this latest role data.
		this.dataBundle = dataBundle;

		U8Platform.getInstance().submitExtraData(data);
	}

	/**
	 * Fills U8 PayParams from the order, the stored role bundle and serverName, then hands them to
	 * U8; the result arrives in init's onPayResult.
	 */
	private void doPay(Activity activity, String itemName, int price, int appRate, String orderId, Beldelin.PurchaseDialogListener purchaseDialogListener) {
		BeldelinUtil.logd(TAG, "doPay");
		String currencyname = beldelinProxy.getMetaData().getString("Beldelin.maowan.currencyname");
		PayParams params = new PayParams();//支付参数信息类
		params.setBuyNum(1);//购买的商品的数量 默认传1
		// Joins order id and app id with three underscores, e.g. "A1___1001".
		params.setExtension(orderId + "___" + appid);//游戏订单实体的扩展数据
		params.setOrderID(orderId);//游戏订单ID
		params.setPrice(price);//该商品的价格
		// The rounded price doubles as the product id, e.g. 7 becomes "7".
		params.setProductId(price + "");//商品Id
		params.setProductName(currencyname);//商品名称 比如游戏币
		params.setProductDesc(itemName);//商品描述
		params.setCoinNum(dataBundle.containsKey("roleBalance") ? BeldelinUtil.parseInt(dataBundle.get("roleBalance")) : 0);//角色拥有的游戏币数量 为0时传0
		BeldelinUtil.logd(TAG, "setCoinNum");
		params.setRoleId(dataBundle.containsKey("roleId") ? dataBundle.getString("roleId") : "1");//设置游戏角色ID
		BeldelinUtil.logd(TAG, "setRoleId");
		// roleLevel must be a numeric string here, or parseInt throws, even though submitRoleInfo
		// accepts any string.
		params.setRoleLevel(dataBundle.containsKey("roleLevel") ? Integer.parseInt(dataBundle.getString("roleLevel")) : 1);//设置游戏角色的等级
		BeldelinUtil.logd(TAG, "setRoleLevel");
		params.setRoleName(dataBundle.containsKey("roleName") ? dataBundle.getString("roleName") : "");//设置游戏角色的名字
		BeldelinUtil.logd(TAG, "setRoleName");
		params.setServerId(Beldelin.getServerId());//设置服务器的ID
		BeldelinUtil.logd(TAG, "setServerId");
		params.setServerName(serverName);//设置服务器的名字
		BeldelinUtil.logd(TAG, "setServerName");
		String vip = "0";
		if (dataBundle.containsKey("vipLevel")) {
			vip = dataBundle.getString("vipLevel");
		}
		params.setVip(vip);//玩家VIP等级 为0时传0
		BeldelinUtil.logd(TAG, "setVip");
		params.setPayNotifyUrl("http://pay.example/proxy/maowan/payinterface.php");//回调地址
		U8Platform.getInstance().pay(activity, params);
	}

	@Override
	public void exit(Activity activity, final Beldelin.ExitCallback beldelinExitCallback) {
		BeldelinUtil.logd(TAG, "exit");
		// Exit is left to U8; the game hears only onNodialog once U8 reports the game should
		// close.
		U8Platform.getInstance().exitSDK(new U8ExitListener() {
			@Override
			public void onGameExit() {
				beldelinExitCallback.onNodialog();
			}
		});
	}

	@Override
	public void onCreate(Application application) {
		BeldelinUtil.logd(TAG, "onCreate");
	}

	/**
	 * Unlike the other lifecycle hooks this one has no Activity parameter and is not marked as an
	 * override.
	 */
	protected void onStart() {
		BeldelinUtil.logd(TAG, "onStart");
		U8SDK.getInstance().onStart();
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd(TAG, "onStop");
		U8SDK.getInstance().onStop();
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd(TAG, "onResume");
		U8SDK.getInstance().onResume();
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd(TAG, "onPause");
		U8SDK.getInstance().onPause();
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd(TAG, "onRestart");
		U8SDK.getInstance().onRestart();
	}

	@Override
	public void onDestroy(Activity activity) {
		U8SDK.getInstance().onDestroy();
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The intent goes to both U8SDK and KPSuperSDK, in that order.
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		U8SDK.getInstance().onNewIntent(intent);
		KPSuperSDK.onNewIntent(intent);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
	}

}
