package org.mivovel.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;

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

	@Before
	public void bindStandIn() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		store = new BillingStandIn(act);
		shadowOf(act.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingStandIn"), store);
		purchase = new org.mivovel.Purchase.GooglePlay.Purchase(act, "test-key", info -> {}, info -> {});
		// Idling the main looper lets the service connection complete before any test runs.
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
	public void orderTheStoreCannotConsumeIsNotStored() {
		OrderInfo o = order("o2");
		// A receipt the store cannot consume.
		o.ReciveCode = "never-bought";
		purchase.Save(o, true);
		assertNull(purchase.GetNotComplateOrderTop());
		// A lookup by id still returns an order, but with an empty ReciveCode, so nothing of it
		// was kept.
		assertEquals("", purchase.GetNotComplateOrder("o2").ReciveCode);
	}
}
