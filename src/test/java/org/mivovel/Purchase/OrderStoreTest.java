package org.mivovel.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store of unfinished orders kept by the Google Play purchase. */
@RunWith(RobolectricTestRunner.class)
public class OrderStoreTest {
	Activity act;
	BillingStandIn store;
	org.mivovel.Purchase.GooglePlay.Purchase purchase;
	List<String> reported = new ArrayList<String>();

	@Before
	public void bindStandIn() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		store = new BillingStandIn(act);
		shadowOf(act.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingStandIn"), store);
		purchase = new org.mivovel.Purchase.GooglePlay.Purchase(act, "test-key", info -> reported.add(info.OrderId), info -> {});
		shadowOf(Looper.getMainLooper()).idle();
	}

	OrderInfo order(String id) {
		OrderInfo o = new org.mivovel.Purchase.GooglePlay.OrderInfo();
		o.OrderId = id;
		o.ProductId = "gem10";
		o.AppName = act.getPackageName();
		return o;
	}

	@Test
	public void paidOrderIsStoredReportedAndClearedWhenCompleted() throws Exception {
		store.pay("gem10");
		store.getBuyIntent(3, act.getPackageName(), "gem10", "inapp", "o1maks");
		String data = store.answerBuy().getStringExtra("INAPP_PURCHASE_DATA");
		purchase.SetProduct(order("o1"));
		OrderInfo paid = purchase.PackPage(data);
		paid.Singned = "sig";
		purchase.Save(paid, true);

		OrderInfo top = purchase.GetNotComplateOrderTop();
		assertEquals("o1", top.OrderId);
		assertEquals(new JSONObject(data).getString("purchaseToken"), top.ReciveCode);
		assertEquals("sig", top.Singned);
		assertEquals("[o1]", reported.toString());
		String info = act.getSharedPreferences("__.cache", 0).getString("o1info_key", null);
		assertEquals("gem10", new JSONObject(info).getString("productId"));

		purchase.ComplateCatchOrder("o1");
		assertNull(purchase.GetNotComplateOrderTop());
	}

	@Test
	public void orderTheStoreCannotConsumeIsNotStored() {
		OrderInfo o = order("o2");
		o.ReciveCode = "never-bought";
		purchase.Save(o, true);
		assertNull(purchase.GetNotComplateOrderTop());
		assertEquals("", purchase.GetNotComplateOrder("o2").ReciveCode);
	}
}
