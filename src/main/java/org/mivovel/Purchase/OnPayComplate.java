/*
 * Callback through which Purchase hands an OrderInfo back via Invork.
 */
package org.mivovel.Purchase;

//充值完成通知委托
public  interface OnPayComplate{

	public void Invork(OrderInfo info);
	
}
