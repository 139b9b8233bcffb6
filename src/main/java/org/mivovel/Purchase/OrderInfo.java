/*
 * Mutable order record made of public string fields and a completion flag. Subclasses supply
 * ToPurchaseData, which Purchase.Save stores as the order's data.
 */
package org.mivovel.Purchase;

//订单信息
public abstract class OrderInfo {
		public abstract String ToPurchaseData();
		//订单号
		public String OrderId;
		//商品信息
		public String ProductId;
		public String ProductDes;
		public String AppName;
		
		//用户帐号信息
		public String Accounts;
		public String ServerId;
		public String UserId;
		//充值价格
		public String Price;
		public String ReciveCode;
		//充值状态
		public boolean IsComplate;
		public String PayState;
		//签名
		public String Singned;
}
