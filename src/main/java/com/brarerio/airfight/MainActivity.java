/*
 * Loads the native game library and hands the activity's lifecycle to PurchaseHelper: setup on
 * create, result routing in between, teardown on destroy.
 */
package com.brarerio.airfight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
	static {
		System.loadLibrary("game"); // 游戏引擎
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PurchaseHelper.init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that PurchaseHelper does not claim reach the superclass, so a purchase
		// reply is never handled twice.
		if (!PurchaseHelper.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		PurchaseHelper.onDestory();
		super.onDestroy();
	}
}
