/*
 * Builds the Google Play purchase data string for a completed order by joining the order, package,
 * product, state and token fields into one JSON-style object.
 */
package org.mivovel.Purchase.GooglePlay;

public final class OrderInfo extends org.mivovel.Purchase.OrderInfo {
	
	/**
	 * 成功交易后得到的购买数据。
	 * @return 返回由各购买字段拼接成的字符串。
	 */
	@Override
	public  String ToPurchaseData(){
       String orderId="\"orderId\":\"" + OrderId+  "\"";
       String packageName="\"packageName\":\"" + AppName+  "\"";
       String productId="\"productId\":\"" + ProductId+  "\"";
       // PayState is written without quotes, so it must hold a bare value: PayState "0" gives
       // "purchaseState":0.
       String purchaseState="\"purchaseState\":"+ PayState;
       String purchaseToken="\"purchaseToken\":\"" + ReciveCode+  "\"";
        return  "{"+orderId+","+packageName
        		+","+productId
        		+","+purchaseState
        		+","+purchaseToken+"}";
	}
}
