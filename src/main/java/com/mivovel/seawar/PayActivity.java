package com.mivovel.seawar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.FragmentCocos2dxActivity;
import org.mivovel.Purchase.OnModifyProductInfoComplate;
import org.mivovel.Purchase.OnPayComplate;
import org.mivovel.Purchase.OrderInfo;
import org.mivovel.Purchase.GooglePlay.Purchase;

/**
 * The game's own activity base, on the cocos2d-x host activity: hands the helper to the native
 * game when it starts, and the background loop to the native game while it is in the background.
 * It is also the host of the purchase: the game's static purchase calls act on the current
 * activity's purchase, and what the purchase reports is kept for the game to read back.
 */
public class PayActivity extends FragmentCocos2dxActivity {
	static PayActivity current;
	static String productInfo = "";
	static OrderInfo payResult;
	Purchase purchase;
	OrderInfo order;

	OnPayComplate onPayComplate = new OnPayComplate() {
		public void Invork(OrderInfo info) {
			payResult = info;
		}
	};
	OnModifyProductInfoComplate onModifyProductInfoComplate = new OnModifyProductInfoComplate() {
		public void Invork(String info) {
			productInfo = info;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extHelper.Init(extHelper.instance());
		current = this;
		startPurchase(getString(getResources().getIdentifier("purchase_key", "string", getPackageName())));
	}

	/** Starts the purchase with the store key; without one the purchase reports its error and stays off. */
	public void startPurchase(String key) {
		try {
			purchase = new Purchase(this, key, onPayComplate, onModifyProductInfoComplate);
		} catch (RuntimeException e) {
			Log.e("purchase", e.getMessage());
		}
	}

	/** Buys a product for the game's order; the answer comes back through GetPayResult. */
	public static void Pay(String orderId, String productId) {
		OrderInfo o = current.order = new org.mivovel.Purchase.GooglePlay.OrderInfo();
		o.OrderId = orderId;
		o.ProductId = productId;
		o.AppName = current.getPackageName();
		if (current.purchase == null) {
			current.onPayComplate.Invork(o);
			return;
		}
		current.purchase.SetProduct(o);
		current.purchase.Submit();
	}

	/** The last order the purchase reported, "orderId|receiveCode"; an unpaid order has no code. */
	public static String GetPayResult() {
		return payResult == null ? "" : payResult.OrderId + "|" + (payResult.ReciveCode == null ? "" : payResult.ReciveCode);
	}

	/** Asks the store for the prices of comma-separated product ids; the answer comes back through GetProductInfo. */
	public static void ModifyProductInfo(String productIds) {
		if (current.purchase != null)
			current.purchase.ModifyProductInfo(productIds);
	}

	public static String GetProductInfo() {
		return productInfo;
	}

	/** The id of a paid order not yet completed, or "". */
	public static String GetNotComplateOrderTop() {
		OrderInfo o = current.purchase == null ? null : current.purchase.GetNotComplateOrderTop();
		return o == null ? "" : o.OrderId;
	}

	public static void ComplateCatchOrder(String orderId) {
		if (current.purchase != null)
			current.purchase.ComplateCatchOrder(orderId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (purchase == null || requestCode != purchase.GetTypeId())
			return;
		String page = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == RESULT_OK && page != null) {
			OrderInfo paid = purchase.PackPage(page);
			paid.Singned = data.getStringExtra("INAPP_DATA_SIGNATURE");
			purchase.Save(paid, true);
		} else {
			order.ReciveCode = null;
			onPayComplate.Invork(order);
		}
	}

	@Override
	protected void onDestroy() {
		if (purchase != null)
			purchase.Destory();
		super.onDestroy();
	}

	@Override
	protected void OnBackgroundLoop() {
		extHelper.BackgroundLoopCall();
	}
}
