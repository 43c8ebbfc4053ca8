/*
 * Drives Google Play in-app billing for the game through the IabHelper utility. init stores the
 * activity, builds the helper on the UI thread, queries the inventory, and consumes any purchases
 * still owned. A purchase starts with order, which stores the pay code and posts H_BUY to mHander.
 * mHander launches the purchase flow, consumes a successful purchase, then posts H_PAY_CALLBACK to
 * report the result to native code. All state is static and shared across these steps. init must
 * run first, and the activity must forward onActivityResult and onDestory here.
 */
package com.brarerio.airfight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.List;

public class PurchaseHelper {
	private static String TAG_NAME = PurchaseHelper.class.getName();

	/**
	 * Message codes handled by mHander: H_INIT is 1, H_BUY is 2 and H_PAY_CALLBACK is 3.
	 */
	private static final int H_INIT = 0x1;
	private static final int H_BUY = H_INIT + 1;
	private static final int H_PAY_CALLBACK = H_BUY + 1;

	/**
	 * Passed to launchPurchaseFlow so that handleActivityResult can recognise the purchase
	 * activity's result when onActivityResult forwards it.
	 */
	private static final int RC_REQUEST = 10001; // 内购请求码

	/**
	 * Set only by init. Dialogs, the connectivity check, the UI-thread post and the purchase flow
	 * all use it, so they need init to have run.
	 */
	private static MainActivity sContext = null;
	private static String mPayCode = null; // 当前购买的计费点
	/**
	 * Written just before H_PAY_CALLBACK is posted and read by mHander: 1 after a consumed
	 * purchase, 0 after a failed purchase or consume.
	 */
	private static int callBcakState = 0;
	private static String callBcakPayCode = null;
	private static PurchaseHelper helper;

	/**
	 * 记录等待界面状态.
	 * 
	 * @param set
	 */
	public static void setWaitScreen(boolean set) {
		Log.e(TAG_NAME, "**** setWaitScreen : " + (set ? "true" : "false"));
	}

	/**
	 * 记录 error log.
	 * 
	 * @param message
	 *            the message to show
	 */
	public static void complain(String message) {
		Log.e(TAG_NAME, "**** Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * 信息对话框显示.
	 * 
	 * @param message
	 *            the message
	 */
	public static void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(sContext);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG_NAME, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Returns false when there is no active network, or when the lookup throws, because bRet keeps
	 * its initial false.
	 */
	private static boolean networkReachable() {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) sContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			Log.e(TAG_NAME, "Fail to check network status", e);
		}
		Log.d(TAG_NAME, "NetWork reachable : " + bRet);
		return bRet;
	}

	private static IabHelper iabHelper;

	public static void init(MainActivity activity) {
		sContext = activity;
		helper = new PurchaseHelper();
		System.out.println(" ******** initGooglePlay ******* ");
		initGooglePlay();
	}

	/**
	 * Implemented in native code. It is called only on the instance that init creates.
	 */
	public native void billingCallBack(int state, String payCode);

	/**
	 * Returns false when no helper exists, so the caller knows the result was not consumed here.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG_NAME, "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		if (iabHelper == null)
			return false;
		return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public static void onDestory() {
		if (iabHelper != null)
			iabHelper.dispose();
		// Clearing the field makes every pending listener that checks iabHelper for null return
		// early.
		iabHelper = null;
	}

	private static void initGooglePlay() {
		try {
			// Posts the setup to the activity's UI thread, so init can be called from any thread.
			sContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initWithKey();
				}
			});
		} catch (Exception e) {
			Log.e(TAG_NAME, "initGooglePlay is wrong!", e);
		}
	}

	private static void initWithKey() {
		String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
		Log.d(TAG_NAME, "Creating IAB helper.");
		iabHelper = new IabHelper(sContext, base64PublicKey);
		iabHelper.enableDebugLogging(false);
		Log.d(TAG_NAME, "Starting setup.");
		// Setup finishes asynchronously. If setup fails, the listener shows an alert and returns
		// without querying the inventory.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG_NAME, "Setup finished.");

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				// onDestory may have cleared the helper while setup was still running.
				if (iabHelper == null)
					return;
				Log.d(TAG_NAME, "Setup successful. Querying inventory.");
				// The false flag asks for owned items only and skips SKU details.
				iabHelper.queryInventoryAsync(false,
						mGotInventoryListener);
			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG_NAME, "Query inventory finished.");
			if (iabHelper == null)
				return;
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG_NAME, "Query inventory was successful.");
			//查询没有被消耗的,在上一次没有消耗完的产品在这里进行消耗掉
			List<String> ownedSkus = inventory.getAllOwnedSkus();
			for (String string : ownedSkus) {
				System.out.println(" ownedSkus -----> : " + string);
			}

			// Every owned purchase is consumed so that it can be bought again. This listener never
			// notifies native code, because these purchases belong to an earlier session.
			List<Purchase> oPurchase = inventory.getAllPurchases();
			for (Purchase purchase : oPurchase) {
				System.out.println("purchase ----->" + purchase.toString());
				iabHelper.consumeAsync(purchase,
						mConsumeFinishedWithonQueryListener);
			}

		}
	};

	// Code to be executed when completed.
	private static IabHelper.OnConsumeFinishedListener mConsumeFinishedWithonQueryListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG_NAME, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			if (iabHelper == null)
				return;
			if (result.isSuccess()) {
				System.out.println("消费成功------------------yeyeyeye");
			} else {
				System.out.println("消费失败------------------555555");
				complain("Error while consuming: " + result);
			}
			Log.d(TAG_NAME, "End consumption flow.");
		}
	};

	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG_NAME, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// A failed purchase reports state 0 with an empty pay code and skips consumption.
			if (result.isFailure()) {
				Log.d(TAG_NAME, "Error purchasing: " + result);
				callBcakState = 0;
				callBcakPayCode = "";
				mHander.sendEmptyMessage(H_PAY_CALLBACK);
				return;
			} else {
				Log.d(TAG_NAME, "Success!");
			}

			// Success is reported only after consumption, in mConsumeFinishedListener, so native
			// code hears once per purchase.
			iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}

	};

	// Code to be executed when completed.
	private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG_NAME, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			if (iabHelper == null)
				return;
			// Both branches post H_PAY_CALLBACK with an empty callBcakPayCode. They differ only in
			// the state, 1 for success and 0 for failure.
			if (result.isSuccess()) {
				System.out.println("消费成功------------------yeyeyeye");
				callBcakState = 1;
				callBcakPayCode = "";
				mHander.sendEmptyMessage(H_PAY_CALLBACK);
			} else {
				System.out.println("消费失败------------------555555");
				complain("Error while consuming: " + result);
				callBcakState = 0;
				callBcakPayCode = "";
				mHander.sendEmptyMessage(H_PAY_CALLBACK);
			}

			Log.d(TAG_NAME, "End consumption flow.");
		}
	};

	private static Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case H_PAY_CALLBACK:
				// Runs on the handler's thread and passes the values stored by whichever listener
				// posted last.
				helper.billingCallBack(callBcakState, callBcakPayCode);

				break;

			case H_INIT:
				initGooglePlay();
				break;

			case H_BUY:
				payForProduct();
				break;
			}
		}
	};

	private static void payForProduct() {
		// With no network this returns without posting H_PAY_CALLBACK, so native code gets no
		// result for this order.
		if (!networkReachable()) {
			return;
		}
		String iapId = mPayCode;
		// The same pay code serves as both the SKU and the developer payload.
		String iapSecKey = mPayCode;
		try {
			iabHelper.launchPurchaseFlow(sContext, iapId, RC_REQUEST,
					mPurchaseFinishedListener, iapSecKey);
		} catch (IllegalStateException e) {
			Log.d(TAG_NAME, "Please retry in a few seconds.");
			iabHelper.flagEndAsync();
		}

	}

	/**
	 * Only payCode is used, and the method always returns an empty string. The outcome arrives
	 * later through billingCallBack.
	 */
	public static String order(String payCode, String name, String desc,
			int count, int price, boolean isRepeat) {
		mPayCode = payCode;
		mHander.sendEmptyMessage(H_BUY);
		return "";
	}

}
