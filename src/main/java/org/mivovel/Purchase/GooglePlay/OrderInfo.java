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
       String purchaseTime="\"purchaseTime\":" + AppName;			   
       String purchaseState="\"purchaseState\":"+ AppName;			    
       String developerPayload="\"developerPayload\":\"" + AppName+  "\"";
       String purchaseToken="\"purchaseToken\":\"" + AppName+  "\"";
        return  orderId+packageName
        		+productId
        		+purchaseTime
        		+purchaseState
        		+developerPayload
        		+purchaseToken;
	}
}
