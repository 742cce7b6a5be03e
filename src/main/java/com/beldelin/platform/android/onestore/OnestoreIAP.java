/*
 * Runs ONE store in-app billing through one shared instance tied to the first Activity it is
 * given. initOnestore reads the public key from metadata, connects a PurchaseClient and checks
 * billing support; on success it reports code 0 and then replays in-app purchases the store still
 * reports as owned. purchase asks the Beldelin server for an order, then launches the store
 * purchase flow with a payload built from that order id. A purchase with a payload is sent on a
 * background thread to the platform purchase handler and consumed in the store, and purchase
 * results reach the game through Beldelin.purchaseClose. The host Activity must forward
 * onActivityResult and onDestroy so the store screens are resolved and the client is terminated.
 */
package com.beldelin.platform.android.onestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinOrderListUtil;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnestoreIAP {
	private static final String TAG = "Beldelin.onestore";
	/**
	 * Created by the first getInstance call; later calls ignore their Activity argument, so the
	 * activity field keeps the first one.
	 */
	private static OnestoreIAP instance;
	
	/**
	 * Passed as the API version to every PurchaseClient call in this class.
	 */
	private int IAP_API_VERSION = 5;
	/**
	 * Fixed to IN_APP and used for the product query, the purchase flow and the owned-purchase
	 * query alike.
	 */
	private String productType = IapEnum.ProductType.IN_APP.getType();
	/**
	 * Stays null until initOnestore finds a non-empty key; every method but stopService
	 * dereferences it directly, so initOnestore must have run first.
	 */
	private PurchaseClient mPurchaseClient;
	private Activity activity;
	private String publickey = "";
	
	/**
	 * The two request codes let onActivityResult tell the purchase screen's result from the login
	 * screen's.
	 */
	private static final int PURCHASE_REQUEST_CODE = 1000;
	private static final int LOGIN_REQUEST_CODE = 2000;

	public static OnestoreIAP getInstance(Activity act) {
		if (instance == null) {
			instance = new OnestoreIAP(act);
		}

		return instance;
	}

	private OnestoreIAP(Activity act) {
		activity = act;
	}

	public interface InitCallback {
		public void onComplete(int code, String message);
	}
	
	/**
	 * Reports through the callback: -5 for an empty key, -1 for a disconnect or a billing-support
	 * error, -2 to -4 for the listener's exception cases, and 0 once billing is supported.
	 */
	public void initOnestore(final InitCallback callback){
		/** get publickey */
		publickey = BeldelinProxy.getInstance().getMetaData().getString("onestore.publickey", "");
		// Returning here leaves mPurchaseClient unchanged, so a first call with no key leaves it
		// null.
		if(TextUtils.isEmpty(publickey)){
			callback.onComplete(-5, "publickey is null");
			return;
		}
		
		/** init onestore sdk */	
		PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
			@Override
			public void onConnected() {
				BeldelinUtil.logd(TAG, "Service connected");
				isSupported(callback);
			}

			@Override
			public void onDisconnected() {
				BeldelinUtil.logd(TAG, "Service disconnected");
				callback.onComplete(-1, "Service disconnected.");
			}

			@Override
			public void onErrorNeedUpdateException() {
				BeldelinUtil.logd(TAG, "connect onError 需要更新one store客户端");
				// The update flow is launched and -4 is reported at once, without waiting for the
				// update to finish.
				PurchaseClient.launchUpdateOrInstallFlow(activity);
				callback.onComplete(-4, "connect onError：need update oneStore cliend to new veriosn");
			}
		};
		// Each call builds a new client and connection; any earlier client is replaced without
		// being terminated here.
		mPurchaseClient = new PurchaseClient(activity, publickey);
		mPurchaseClient.connect(mServiceConnectionListener);
	}
	
	private void stopService() {
		if (mPurchaseClient == null) {
			BeldelinUtil.logd(TAG, "PurchaseClient is not initialized");
			return;
		}
		mPurchaseClient.terminate();
	}
	
	/**
	 * Reached only from onConnected, so the service is bound when billing support is checked.
	 */
	private void isSupported(final InitCallback callback){
		PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener() {
			@Override
			public void onSuccess() {
				BeldelinUtil.logd(TAG, "isBillingSupportedAsync onSuccess");
				// Success is reported before the purchase replay starts, so a later replay failure
				// is only logged and never reaches the callback.
				callback.onComplete(0, "Init onSuccess.");
				QueryPurchase();
			}

			@Override
			public void onError(IapResult result) {
				BeldelinUtil.logd(TAG, "isBillingSupportedAsync onError, " + result.toString());
				// Result code 10 also starts the login flow, but the callback still gets -1, so
				// init reads as failed even if that login succeeds.
				if(result.equalCode(10)) {
					doOnestoreLogin();
				}
				callback.onComplete(-1, "isBillingSupportedAsync onError, " + result.toString());
			}

			@Override
			public void onErrorRemoteException() {
				BeldelinUtil.logd(TAG, "isBillingSupportedAsync onError, 无法连接ONE store服务");
				callback.onComplete(-2, "isBillingSupportedAsync onError：connect one store failed.");
			}

			@Override
			public void onErrorSecurityException() {
				BeldelinUtil.logd(TAG, "isBillingSupportedAsync onError, 应用状态异常下请求支付");
				callback.onComplete(-3, "isBillingSupportedAsync onError：need install onestore client and service.");
			}

			@Override
			public void onErrorNeedUpdateException() {
				BeldelinUtil.logd(TAG, "isBillingSupportedAsync onError, 需要更新ONE store客户端");
				callback.onComplete(-4, "isBillingSupportedAsync onError：need update oneStore cliend to new veriosn.");
			}
		};
		mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
	}
	
	/**
	 * Product details are only logged; nothing is returned or stored from this query.
	 */
	private void queryProducts(ArrayList<String> list){
		PurchaseClient.QueryProductsListener mQueryProductsListener = new PurchaseClient.QueryProductsListener() {
			@Override
			public void onSuccess(List<ProductDetail> productDetails) {
				BeldelinUtil.logd(TAG, "queryProductsAsync onSuccess, " + productDetails.toString());
			}

			@Override
			public void onError(IapResult result) {
				BeldelinUtil.logd(TAG, "queryProductsAsync onError, " + result.toString());
			}

			@Override
			public void onErrorRemoteException() {
				BeldelinUtil.logd(TAG, "queryProductsAsync onError, 无法连接ONE store服务 ");
			}

			@Override
			public void onErrorSecurityException() {
				BeldelinUtil.logd(TAG, "queryProductsAsync onError, 应用状态异常下请求支付 ");
			}

			@Override
			public void onErrorNeedUpdateException() {
				BeldelinUtil.logd(TAG, "queryProductsAsync onError, 需要更新ONE store客户端");
			}
		};
		mPurchaseClient.queryProductsAsync(IAP_API_VERSION, list, productType, mQueryProductsListener);
	}

	/**
	 * Closes the purchase with -1 for an empty payload, -7 for result code 1, -8 for any other
	 * result error, and -4 to -6 for the listener's exception cases.
	 */
	private void buyIntent(Activity act, String productId, final String orderId, String productName){
		PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
			@Override
			public void onSuccess(PurchaseData purchaseData) {
				System.out.println("launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
				// Without a payload the purchase cannot be tied to a server order, so it is
				// neither sent nor consumed.
				if(!TextUtils.isEmpty(purchaseData.getDeveloperPayload())){
					verifyPurchase(purchaseData);
				}else {
					Beldelin.purchaseClose(-1, "order is wrong.");
				}
			}

			@Override
			public void onError(IapResult result) {
				System.out.println("launchPurchaseFlowAsync onError, " + result.toString());
				// Code 1 maps to the same -7 cancel result that onActivityResult uses for a
				// cancelled purchase screen.
				if (result.equalCode(1)) {
					Beldelin.purchaseClose(-7, "purchase:user canceled");
				}else {
					Beldelin.purchaseClose(-8, "launchPurchaseFlowAsync onError, " + result.toString());
				}
			}

			@Override
			public void onErrorRemoteException() {
				System.out.println("launchPurchaseFlowAsync onError, 无法连接ONE store服务 ");
				Beldelin.purchaseClose(-4, "launchPurchaseFlowAsync onError: connect ONE store service failed.");
			}

			@Override
			public void onErrorSecurityException() {
				System.out.println("launchPurchaseFlowAsync onError, 应用状态异常下请求支付 ");
				Beldelin.purchaseClose(-5, "launchPurchaseFlowAsync onError: please install onestore service and client.");
			}

			@Override
			public void onErrorNeedUpdateException() {
				System.out.println("launchPurchaseFlowAsync onError, 需要更新ONE store客户端 ");
				Beldelin.purchaseClose(-6, "launchPurchaseFlowAsync onError: need update ONE store client.");
			}
		};
		
		// The payload joins the server order id and Beldelin.getProductId() with three underscores,
		// e.g. order "A1" and product id "P9" give "A1___P9". verifyPurchase later sends this
		// whole string as order_id.
		String developerPayload = orderId+"___"+Beldelin.getProductId();
		// The store screen's result comes back through onActivityResult with
		// PURCHASE_REQUEST_CODE.
		mPurchaseClient.launchPurchaseFlowAsync(
				IAP_API_VERSION,
				act,
				PURCHASE_REQUEST_CODE,
				productId,
				productName,	//商品名称
				productType,
				developerPayload,
				"",
				false,
				mPurchaseFlowListener);
	}
		
	/**
	 * Used both for a fresh purchase and for each purchase replayed by QueryPurchase, so both
	 * paths send, report and consume the same way.
	 */
	private void verifyPurchase(final PurchaseData purchaseData){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("channel", "onestore");
				// The key names are kept exactly as written, since the receiving side reads them
				// by these strings.
				bundle.putString("signture_data", purchaseData.getPurchaseData());
				bundle.putString("signture", purchaseData.getSignature());
				bundle.putString("goods_id", purchaseData.getProductId());
				// The int purchase state is turned into a string by concatenation, for example 0
				// becomes "0".
				bundle.putString("purchaseState", purchaseData.getPurchaseState()+"");				
				bundle.putString("order_id", purchaseData.getDeveloperPayload());
				bundle.putString("pay_partners_order_id", Beldelin.getPartenersOrderId());
				
				BeldelinOrderListUtil.getInstance(activity).platFormPurchase(bundle);
				// After posting this purchase, pending orders are retried through the same
				// utility.
				BeldelinOrderListUtil.getInstance(activity).doUnFinishedPurchase();
				// Code 0 is reported once the server calls return, without checking their outcome,
				// and this also happens for each replayed purchase.
				Beldelin.purchaseClose(0, "Purchase finished.");
			}
		}).start();
		
		// Consumption starts on the calling thread right away, so it runs alongside the server
		// calls and does not wait for them.
		consumeGoodsInOnestore(purchaseData);
	}
	
	private void QueryPurchase(){
		PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
			@Override
			public void onSuccess(List<PurchaseData> purchaseDataList, String type) {
				System.out.println("queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
				// The type is compared case-insensitively; only IN_APP purchases are replayed,
				// each one going through verifyPurchase.
				if(IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(type)){
					if(purchaseDataList != null && purchaseDataList.size() > 0){
						for (PurchaseData data : purchaseDataList) {
							verifyPurchase(data);
						}
					}
				}else if(IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(type)){

				}
			}

			@Override
			public void onError(IapResult result) {
				BeldelinUtil.logd(TAG, "queryPurchasesAsync onError, " + result.toString());
			}

			@Override
			public void onErrorRemoteException() {
				BeldelinUtil.logd(TAG, "queryPurchasesAsync onError, 无法连接ONE store服务");
			}

			@Override
			public void onErrorSecurityException() {
				BeldelinUtil.logd(TAG, "queryPurchasesAsync onError, 应用状态异常下请求支付");
			}

			@Override
			public void onErrorNeedUpdateException() {
				BeldelinUtil.logd(TAG, "queryPurchasesAsync onError, 需要更新ONE store客户端 ");
			}
		};
		mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType, mQueryPurchaseListener);
	}
	
	/**
	 * Every result, including a failed consume, is only logged; no caller learns whether
	 * consumption succeeded.
	 */
	private void consumeGoodsInOnestore(PurchaseData purchaseData){
		PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener() {
			@Override
			public void onSuccess(PurchaseData purchaseData) {
				BeldelinUtil.logd(TAG, "consumeAsync onSuccess, " + purchaseData.toString());
			}

			@Override
			public void onError(IapResult result) {
				BeldelinUtil.logd(TAG, "consumeAsync onError, " + result.toString());
			}

			@Override
			public void onErrorRemoteException() {
				BeldelinUtil.logd(TAG, "consumeAsync onError, 无法连接ONE store服务");
			}

			@Override
			public void onErrorSecurityException() {
				BeldelinUtil.logd(TAG, "consumeAsync onError, 应用状态异常下请求支付");
			}

			@Override
			public void onErrorNeedUpdateException() {
				BeldelinUtil.logd(TAG, "consumeAsync onError, 需要更新ONE store客户端 ");
			}
		};
		mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListener);
	}
	
	/**
	 * The progress dialog stays up until the login listener returns, and every branch of that
	 * listener hides it; a cancelled login screen hides it in onActivityResult.
	 */
	private void doOnestoreLogin(){
		// The dialog is shown on the stored activity, not on any Activity passed to purchase.
		BeldelinToastUtil.showProgressDialog(activity, "", "로드 중...");	
		
		PurchaseClient.LoginFlowListener mLoginFlowListener = new PurchaseClient.LoginFlowListener() {
			@Override
			public void onSuccess() {
				BeldelinUtil.logd(TAG, "launchLoginFlowAsync onSuccess");
				BeldelinToastUtil.hideProgressDialog();
			}

			@Override
			public void onError(IapResult result) {
				BeldelinUtil.logd(TAG, "launchLoginFlowAsync onError, " + result.toString());
				BeldelinToastUtil.hideProgressDialog();
			}

			@Override
			public void onErrorRemoteException() {
				BeldelinUtil.logd(TAG, "launchLoginFlowAsync onError, 无法连接ONE store服务");
				BeldelinToastUtil.hideProgressDialog();
			}

			@Override
			public void onErrorSecurityException() {
				BeldelinUtil.logd(TAG, "launchLoginFlowAsync onError, 应用状态异常下请求支付");
				BeldelinToastUtil.hideProgressDialog();
			}

			@Override
			public void onErrorNeedUpdateException() {
				BeldelinUtil.logd(TAG, "launchLoginFlowAsync onError, 需要更新ONE store客户端 ");
				BeldelinToastUtil.hideProgressDialog();
			}
		};
		mPurchaseClient.launchLoginFlowAsync(IAP_API_VERSION, activity, LOGIN_REQUEST_CODE, mLoginFlowListener);
	}
	
	public void purchase(final Activity activity, final String goodsId, final String goodsName){
		List<String> list = new ArrayList<String>();
		// Builds a fragment of a JSON pair: goodsId "G1" gives the entry goodsId":"G1, which
		// relies on the surrounding quotes supplied wherever the list is assembled.
		list.add("goodsId\":\""+goodsId);
		Beldelin.setPayOrderExt(list);
		
		// Shown on the activity parameter, which shadows the field; the order listener hides it
		// first thing on every outcome.
		BeldelinToastUtil.showProgressDialog(activity, "", "로드 중...");
		Beldelin.getOrder("onestore", new Beldelin.GetOrderListener() {
			
			@Override
			public void onComplete(int result, String msg, BeldelinDataEntity data) {
				BeldelinToastUtil.hideProgressDialog();
				if(result == 0){
					String json = data.getData();
					try {
						JSONObject jsonObject = BeldelinUtil.parseJson(json);
						// A missing order_id throws JSONException and takes the same create-order
						// error path as a failed request.
						final String order_id = jsonObject.getString("order_id");
						
						// The purchase flow is launched on the UI thread of the Activity given to
						// purchase.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								buyIntent(activity, goodsId, order_id, goodsName);
							}
						});
					} catch (JSONException e) {
						BeldelinToastUtil.showMessage(activity, "실패 주문을 생성, 나중에 다시 시도해주세요");
						Beldelin.purchaseClose("onestore create order error");
					}
				}else{
					BeldelinToastUtil.showMessage(activity, "실패 주문을 생성:"+msg+"，나중에 다시 시도해주세요");
					Beldelin.purchaseClose("onestore create order error");
				}
			}
		});
	}	

	/**
	 * Terminates the client but keeps the singleton, so a later initOnestore builds a new client
	 * on the same instance.
	 */
	public void onDestroy() {
		stopService();
	}
	
	public void onActivityResult(Integer requestCode, Integer resultCode, Intent data){
		System.out.println("onActivityResult resultCode "+resultCode);
		switch (requestCode) {
			case PURCHASE_REQUEST_CODE:{
				if (resultCode == Activity.RESULT_OK) {
					// When handling succeeds, the outcome reaches the purchase flow listener
					// instead, so -1 is reported only here.
					if (!mPurchaseClient.handlePurchaseData(data)) {
						BeldelinUtil.logd(TAG, "onActivityResult handlePurchaseData false ");
						Beldelin.purchaseClose(-1, "onActivityResult handlePurchaseData false");
					}			
				}else {
					BeldelinUtil.logd(TAG, "onActivityResult user canceled");
					// Any result other than RESULT_OK counts as a cancel and closes the purchase
					// with -7.
					Beldelin.purchaseClose(-7, "purchase:user canceled");
				}
				break;
			}
			case LOGIN_REQUEST_CODE:{
				if (resultCode == Activity.RESULT_OK) {
					// A false result is only logged; the game gets no login outcome from this
					// path.
					if (!mPurchaseClient.handleLoginData(data)) {
						BeldelinUtil.logd(TAG, "onActivityResult handleLoginData false ");
					}
				} else{
					BeldelinUtil.logd(TAG, "onActivityResult user canceled");
					// Hidden here because the login listener may not run when the login screen is
					// cancelled.
					BeldelinToastUtil.hideProgressDialog();
				}
				break;
			}
		}
	}
}
