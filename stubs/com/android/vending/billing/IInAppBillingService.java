// Stand-in for the store's in-app billing interface (AIDL, not served by any registry here): the
// members the purchase code calls, with a same-process Stub. BillingStandIn implements it.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService
	{
		public static IInAppBillingService asInterface(IBinder binder)
		{
			// A remote binder gives null; AIDL stubs wrap one in a proxy.
			return binder instanceof IInAppBillingService ? (IInAppBillingService)binder : null;
		}

		public IBinder asBinder()
		{
			return this;
		}
	}
}
