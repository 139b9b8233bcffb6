/*
 * Callback that receives refreshed product information as one string through Invork.
 */
package org.mivovel.Purchase;

//刷新商品信息通知委托
public interface OnModifyProductInfoComplate {
	public void Invork(String productInfo);
}
