// Stand-in for the store's billing service, bound in its place for the store's bind intent. It
// answers unpaid: a buy ends with USER_CANCELED and nothing is owned, unless a test's own call
// (pay) made the next buy of that product paid. Product details come for the ids it is told of.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub
{
	static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;
	private final Context context;
	private final Map<String, String> prices = new HashMap<String, String>();
	private final Set<String> paid = new HashSet<String>();
	private final Map<String, JSONObject> owned = new HashMap<String, JSONObject>();
	private Intent lastBuy;
	private int orders;

	public BillingStandIn(Context context)
	{
		this.context = context;
	}

	public void addProduct(String sku, String price)
	{
		prices.put(sku, price);
	}

	/** A test's own call: the next buy of sku completes paid. */
	public void pay(String sku)
	{
		paid.add(sku);
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (prices.containsKey(sku))
				details.add(json("productId", sku, "type", type, "price", prices.get(sku)).toString());
		Bundle b = response(OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		lastBuy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
			.putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
		Bundle b = response(OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, lastBuy, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	/** The store screen's answer to the last buy intent, as handed to onActivityResult. */
	public Intent answerBuy()
	{
		String sku = lastBuy.getStringExtra("sku");
		if (!paid.remove(sku))
			return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
		orders++;
		JSONObject p = json("orderId", "standin." + orders, "packageName", lastBuy.getStringExtra("packageName"),
			"productId", sku, "purchaseTime", "" + System.currentTimeMillis(), "purchaseState", "0",
			"developerPayload", lastBuy.getStringExtra("developerPayload"), "purchaseToken", "token." + orders);
		owned.put("token." + orders, p);
		// The signature is empty; the Play store signs each purchase's data.
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", p.toString())
			.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
		// Lists every owned purchase whatever the type, and ignores continuationToken; the store
		// filters by type.
		for (JSONObject p : owned.values())
		{
			skus.add(p.optString("productId"));
			data.add(p.toString());
			sigs.add("");
		}
		Bundle b = response(OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code)
	{
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	private static JSONObject json(String... pairs)
	{
		JSONObject o = new JSONObject();
		try
		{
			for (int i = 0; i < pairs.length; i += 2)
				o.put(pairs[i], pairs[i + 1]);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
		return o;
	}
}
