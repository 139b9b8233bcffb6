package com.mivovel.seawar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;
import com.dalvoza.googleship.GameLaunch;
import com.dalvoza.googleship.seawar_2_1_5_android;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's purchase calls on the started game, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Test
	public void withTheShippedEmptyKeyThePurchaseReportsItsError() {
		GameLaunch.launch();
		// Launch alone logs the key error under "purchase"; a Pay then answers with its order id
		// and an empty token.
		assertTrue(ShadowLog.getLogsForTag("purchase").get(0).msg.contains("public key"));
		PayActivity.Pay("o0", "gem10");
		assertEquals("o0|", PayActivity.GetPayResult());
	}

	static void storeAnswers(seawar_2_1_5_android act, BillingStandIn store) {
		// Each buy starts its intent sender with request code 10001.
		assertEquals(10001, shadowOf(act).getLastIntentSenderRequest().requestCode);
		Intent answer = store.answerBuy();
		// RESPONSE_CODE 0 maps to RESULT_OK. Any other code, or a missing one (read as 1), maps to
		// RESULT_CANCELED.
		shadowOf(act).callOnActivityResult(10001, answer.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
	}

	@Test
	public void productInfoUnpaidBuyAndPaidPendingOrder() throws Exception {
		seawar_2_1_5_android act = GameLaunch.launch().get();
		BillingStandIn store = new BillingStandIn(act);
		store.addProduct("gem10", "$0.99");
		store.addProduct("gem50", "$4.99");
		// The billing bind intent is routed to the BillingStandIn object.
		shadowOf(act.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingStandIn"), store);
		act.startPurchase("test-key");
		// idle lets the service connection callback run before the first call.
		shadowOf(Looper.getMainLooper()).idle();

		// gem99 is unknown to the store, so it is missing from the products.
		PayActivity.ModifyProductInfo("gem10,gem50,gem99");
		JSONArray products = new JSONObject(PayActivity.GetProductInfo()).getJSONArray("products");
		// Sorted by name, so the comparison does not depend on reply order.
		TreeMap<String, String> prices = new TreeMap<String, String>();
		for (int i = 0; i < products.length(); i++)
			prices.put(products.getJSONObject(i).getString("name"), products.getJSONObject(i).getString("price"));
		assertEquals("{gem10=$0.99, gem50=$4.99}", prices.toString());

		PayActivity.Pay("o1", "gem10");
		storeAnswers(act, store);
		assertEquals("o1|", PayActivity.GetPayResult());
		// An unpaid buy leaves no pending order.
		assertEquals("", PayActivity.GetNotComplateOrderTop());

		store.pay("gem50");
		PayActivity.Pay("o2", "gem50");
		storeAnswers(act, store);
		// A paid buy stays pending until ComplateCatchOrder, and its result carries a token.
		assertEquals("o2", PayActivity.GetNotComplateOrderTop());
		assertTrue(PayActivity.GetPayResult().startsWith("o2|token."));
		// Order info is kept in "__.cache" under the order id plus "info_key", here "o2info_key".
		assertEquals("gem50", new JSONObject(act.getSharedPreferences("__.cache", 0).getString("o2info_key", null)).getString("productId"));
		PayActivity.ComplateCatchOrder("o2");
		assertEquals("", PayActivity.GetNotComplateOrderTop());
	}
}
