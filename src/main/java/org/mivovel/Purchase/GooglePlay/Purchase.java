/*
 * Implements the base Purchase flow on the Google Play In-app Billing service (API version 3). The
 * constructor binds to the billing service, and mService stays null until that asynchronous bind
 * calls back. SendPurchaseRequest first consumes any owned items, then starts the buy intent from
 * the Activity with request code GetTypeId. When the result comes back, PackPage copies its
 * purchaseToken into purchaseModel, and Save consumes that token before calling the base Save.
 * ModifyProductInfo asks for prices and passes them on as Properties. Destory unbinds the
 * connection.
 */
package org.mivovel.Purchase.GooglePlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Properties;

import org.mivovel.Purchase.OnModifyProductInfoComplate;
import org.mivovel.Purchase.OnPayComplate;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends org.mivovel.Purchase.Purchase {

	/**
	 * SendPurchaseRequest casts this to Activity, so purchases need an Activity context.
	 */
	Context context;
	/**
	 * Null until onServiceConnected and null again after a disconnect; calls made before the bind
	 * completes find no service.
	 */
	IInAppBillingService mService;
	
	public Purchase(Context ctx,
			           String Keys, 
			           OnPayComplate oncomplate,
			           OnModifyProductInfoComplate onModify) {

		super(ctx, Keys, oncomplate, onModify);
		context=ctx;
		// Created before bindService so the callbacks exist when the bind is requested.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}
		};
		// setPackage makes the intent explicit and limits it to the Play Store app, which newer
		// Android versions require for bindService.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");		
		// Binding is asynchronous: the call returns before onServiceConnected runs, so mService
		// may still be null right after construction.
		ctx.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
    /**
     * Holds only the response of the last consumePurchase made in ConsumingAllPurchase.
     */
    private int responses;
	@Override
	protected void Init(Context ctx, String Keys) {
		// A null or empty key throws RuntimeException; apart from this check Keys is not used
		// here.
		if (Keys == null || Keys.length() == 0 || Keys == "") {
			throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
		}
	}

	@Override
	protected int SendPurchaseRequest() {
		try {
			try {
				// Owned but unconsumed managed items block a new buy of the same product, so they
				// are consumed first; JSON errors are printed and the purchase still goes ahead.
				ConsumingAllPurchase();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// The developer payload is the order id plus a fixed suffix. If mService is null this
			// throws NullPointerException, which the generic catch turns into the install/login
			// dialog.
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), purchaseModel.ProductId, "inapp",purchaseModel.OrderId+"maks");
			// The result reaches the Activity's onActivityResult with request code GetTypeId()
			// (10001); the three zeros are flagsMask, flagsValues and extraFlags.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			 ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), GetTypeId(),
			                       new Intent(), Integer.valueOf(0), Integer.valueOf(0),
			                       Integer.valueOf(0));
		
		} catch (RemoteException e) {
            Log.d("google play", e.getMessage());
		} catch (IntentSender.SendIntentException e) {
            Log.d("google play", e.getMessage());
		}catch(Exception e){
			((Activity) context).runOnUiThread(new Runnable() {
			    public void run() {
		            new AlertDialog.Builder(context).setMessage("请先安装google play.并登陆google play.").show();		    	
			    }
			  });
		}

		// Returns 0 whatever the outcome; failures show up only as logs or the dialog.
		return 0;
	}

	private void ConsumingAllPurchase() throws RemoteException, JSONException {
		// Without a bound service nothing is consumed, and the method returns quietly.
		if(!Check()){
			return;
		}
		Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

		int response = ownedItems.getInt("RESPONSE_CODE");
		// Response code 0 is billing OK; any other code skips consumption.
		if (response == 0) {
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	
				for (int i = 0; i < ownedSkus.size(); ++i) {
				  String purchaseData = ownedSkus.get(i);
				  JSONObject jobj= new JSONObject(purchaseData);
			
				  // Each owned item is consumed by its purchaseToken; only the last response code
				  // is kept.
				  responses = mService.consumePurchase(3, getPackageName(), jobj.getString("purchaseToken"));					

			}
	
	
		}
	}

	@Override
	protected boolean Check() {
		// Records error code 1 on every call, then reports availability as whether the service is
		// bound.
		SetError(1, "google play not supports.");
		return mService != null;
	}

	/**
	 * This initializer runs right after the super constructor and before the constructor body, so
	 * it does not wipe the connection assigned there.
	 */
	ServiceConnection mServiceConn = null;
	
	@Override
	public void Destory() {
		super.Destory();
		// Unbinds only when a connection object exists.
		if(mServiceConn != null){
			context.unbindService(mServiceConn);
		}
	}

	
	private String getPackageName() {
		return context.getPackageName();
	}
	

    @Override
    public void ModifyProductInfo(final String productIds) {
		// run() is called directly, so the body runs on the calling thread and blocks it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> skuList = new ArrayList<String> ();
				  // "a,b,c" becomes the list [a, b, c], sent as ITEM_ID_LIST.
				  String[] arr = productIds.split(",");
				  for(int i=0;i<arr.length;i++){				  
					  skuList.add(arr[i]);
				  }

				  Bundle querySkus = new Bundle();
				  querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				   Bundle skuDetails = null;
				   try {
					   skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
				   } catch (RemoteException e1) {
					   e1.printStackTrace();
				   }
				   int response = skuDetails.getInt("RESPONSE_CODE");
				   Properties properties = new Properties();
				   if (response == 0) {
					   ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
					   // Each DETAILS_LIST entry is JSON; its productId maps to its price string.
					   // An entry that fails to parse is skipped.
					   for (String thisResponse : responseList) {
						   try {
								JSONObject object = new JSONObject(thisResponse);
								String sku = object.getString("productId");
								String price = object.getString("price");
								properties.setProperty(sku, price);
							   } catch (JSONException e) {
								e.printStackTrace();
							}
					   }
				   }
				   // Called even when the response code is not 0, and then it gets an empty
				   // Properties.
				   ModifyProducteInfo(properties);

	      }
		}).run();
}
	@Override
	public int GetTypeId() {
		// Used as the startIntentSenderForResult request code, so results can be matched to this
		// provider.
		return 10001;
	}

	@Override
	public String GetSigleInfo(String reciveData) {
		// Passes the token through unchanged.
		return reciveData;
	}
	@Override
	public org.mivovel.Purchase.OrderInfo PackPage(String reciveInfo) {
		String token = null;
		try {
			// If parsing fails, token stays null and ReciveCode becomes null.
			token = new JSONObject(reciveInfo).getString("purchaseToken");
		
         	} catch (JSONException e) {
			e.printStackTrace();
		}


        // Changes and returns the shared purchaseModel rather than a new order; PayState "0" is
        // written as purchaseState 0.
        purchaseModel.PayState = "0";
		purchaseModel.ReciveCode = GetSigleInfo(token);

		return purchaseModel;
	}
    @Override
	public void Save(final org.mivovel.Purchase.OrderInfo order, final boolean complateState){
				new Thread(new Runnable() {
					@Override
					public void run() {
					   boolean res=false;
				
					try {
						    // only a paid order is consumed; clearing a stored order needs no store call
						    int response = complateState ? mService.consumePurchase(3, getPackageName(), order.ReciveCode) : 0;
			                // Only response 0 counts as success; a RemoteException leaves res
			                // false, so the base Save is skipped.
			                if(response==0){
			                	res=true;
			                }else{
			                	res=false;
			                }

					} catch (RemoteException e) {
						e.printStackTrace();
					}
					   if(res){
						   // Purchase.super reaches the base-class Save from inside the anonymous
						   // Runnable.
						   Purchase.super.Save(order,complateState);
					   }
		      }
			}).run();
		

	}

	

}
