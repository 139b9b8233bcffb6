/*
 * Base for a payment backend. The constructor calls the subclass Init and then stores the
 * completion and product-refresh callbacks, while subclasses implement Check and
 * SendPurchaseRequest for Submit. Failed submissions are reported through onComplate with
 * ReciveCode cleared. Completed orders are kept in the "__.cache" preferences under three keys per
 * order id, and each Save reports the first stored order through onComplate. Submit, Save and the
 * order lookups reset the single shared LastError first.
 */
package org.mivovel.Purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 充值类托管类
 */
public abstract class Purchase
{	
	private  Context context;
	
	
    protected OrderInfo purchaseModel=null;
	
	//订单状态信息委托
    protected  OnPayComplate onComplate=null;
	
	//刷新商品信息委托
    protected  OnModifyProductInfoComplate OnModifyProductedInfo=null;
  
	private Error LastError=null;
	
	public Purchase(Context ctx,String Keys,OnPayComplate oncomplate,OnModifyProductInfoComplate modify)
	{
		context=ctx;
		// Created before Init so ResetLastError and SetError already work inside Init; the
		// callbacks are still null while Init runs.
		LastError=new Error();
		Init(ctx,Keys);
		onComplate=oncomplate;
		OnModifyProductedInfo=modify;
	}

	
	public abstract  int GetTypeId();
	
	/**
	 * 获取充值类的错误信息，此方法在多数方法之后调用才有意义
	 * @return 错误信息，code为0表示前次调用没有错误发生
	 */
	public Error GetLastError()
	{	
		return LastError;
	}
	/**
	 * Changes the one Error instance in place, so an object returned earlier by GetLastError sees
	 * later resets and errors.
	 */
	protected void ResetLastError()
	{
		LastError.code=0;
		LastError.Message=null;
	}
	protected void SetError(int code,String msg)
	{
		LastError.code=code;
		LastError.Message=msg;
	}
	protected abstract boolean Check();
	/**
	 * 错误类
	 */
	public class Error
	{
		public int code=0;
		public String Message=null;
	}
	
	/**
	 * 初始化充值类,构造时务请调用此方法
	 * @param ctx 绑定的UIContext
	 * @param keys 充值需要的key
	 */
	protected abstract void Init(Context ctx,String keys);
	/**
	 * 销毁充值类，应用程序在退出前请调用此方法
	 */
	public void Destory()
	{
	}
	/**
	 * 设置购买的商品信息
	 * @param purchaseModel 商品信息
	 */
	public void SetProduct(OrderInfo purchaseModel)
	{
		this.purchaseModel=purchaseModel;
	}
	/**
	 * 即时发起充值,使用此方法请务必调用SetProduct方法设置购买的商品等充值信息
	 */
	public void Submit()
	{
		ResetLastError();
		 // Invoked through run(), not start(), so Check, SendPurchaseRequest and any failure
		 // callback all execute synchronously on the calling thread.
		 new Thread(new Runnable() {
			 public void run(){
				 // SetProduct must have been called first. A false Check or a nonzero
				 // SendPurchaseRequest result clears ReciveCode and reports the order; a zero
				 // result reports nothing here.
				 if(Check()==false){
						purchaseModel.ReciveCode=null;
						onComplate.Invork(purchaseModel);
					}else{
						if(SendPurchaseRequest()!=0){
							purchaseModel.ReciveCode=null;
							onComplate.Invork(purchaseModel);
						}
					}
			 }
		 }).run();
	}
	protected abstract int SendPurchaseRequest();
	
	protected void ModifyProducteInfo(Properties productInfo)
	{
		ResetLastError();
		if(OnModifyProductedInfo!=null){
			// For example, key a_b with value 6 gives {"products":[{"name":"a,b","price":"6"}]}.
			// Entry order follows the Properties iteration, and an empty set sends an empty
			// string.
			String infos="{\"products\":[";
			Set<Map.Entry<Object, Object>> entrySet = productInfo.entrySet();
			Iterator<Map.Entry<Object, Object>> iterator = entrySet.iterator();
			boolean empty=true;
			while(iterator.hasNext()){
				Map.Entry<Object, Object> next = iterator.next();
				String key=(String) next.getKey();
				String value=(String) next.getValue();
				// The comma separator goes before every entry except the first.
				if(empty==false)
					infos+=",";
				empty=false;
				infos+="{\"name\":\""+key.replace("_", ",")+"\",\"price\":\""+value.replace("_", ",")+"\"}";
			}
			infos+="]}";
			if(empty){
				infos="";
			}
			OnModifyProductedInfo.Invork(infos);
		}
		// The properties are written as XML to the private file "___prs.cache" whether or not a
		// callback is set. context must be an Activity because of the cast.
		String NAME = "___prs.cache";
		FileOutputStream fso = null;
		try {
			fso = ((Activity) context).openFileOutput(NAME, Activity.MODE_PRIVATE);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			productInfo.storeToXML(fso, "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Name of the preferences file shared by Save and both lookups.
	 */
	String path="__.cache";
	public void Save(OrderInfo orderinfo,boolean complateState)
	{	
		ResetLastError();
		SharedPreferences shareds=((Activity) context).getSharedPreferences(path, Activity.MODE_PRIVATE);
		SharedPreferences.Editor properties=shareds.edit();
		// A completed order is stored under OrderId followed by info_key, reciveCode_key and
		// sig_key, so id 42 gives 42info_key. Otherwise those three keys are removed.
		if(complateState)
		{
			properties.putString(orderinfo.OrderId+"info_key", orderinfo.ToPurchaseData());
			properties.putString(orderinfo.OrderId+"reciveCode_key", orderinfo.ReciveCode);
			properties.putString(orderinfo.OrderId+"sig_key", orderinfo.Singned);
			Log.d("set pay info","orderid:"+orderinfo.OrderId);
		}
		else {
			properties.remove(orderinfo.OrderId+"info_key");
			properties.remove(orderinfo.OrderId+"reciveCode_key");
			properties.remove(orderinfo.OrderId+"sig_key");
		}
		// commit writes synchronously, so the lookup that follows sees this change.
		properties.commit();
		 // After each store or removal, the first remaining order, if any, is reported; removing
		 // the last one reports nothing.
		 OrderInfo notComplateOrder=GetNotComplateOrderTop();
		 if(notComplateOrder!=null){
			 onComplate.Invork(notComplateOrder);//通知有未完成订单
		 }
		
	}
	public  OrderInfo GetNotComplateOrderTop()
	{
		ResetLastError();
		SharedPreferences properties=((Activity) context).getSharedPreferences(path, Activity.MODE_PRIVATE);
		Map<String, ?> maps = properties.getAll();
		Set<String> keySets = maps.keySet();
		OrderInfo rts =null;
		// Takes the first key containing info_key in the map's iteration order, strips that suffix
		// to get the id, and loads that order. The anonymous OrderInfo built here only carries the
		// id.
		for (Iterator iterator = keySets.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if(key.contains("info_key")){
				OrderInfo order=new OrderInfo() {
					@Override
					public String ToPurchaseData()
					{
						return null;
					}
				};
				order.OrderId = key.replace("info_key", "");
				rts=this.GetNotComplateOrder(order.OrderId);
				break;
			}
		}
		return rts;
	}
	
	public  OrderInfo GetNotComplateOrder(String orderid)
	{
		ResetLastError();
		OrderInfo rt=new OrderInfo() {
			@Override
			public String ToPurchaseData()
			{
				return null;
			}
		};
		SharedPreferences properties=((Activity) context).getSharedPreferences(path, Activity.MODE_PRIVATE);
        rt.OrderId=orderid;
		rt.ReciveCode=properties.getString(orderid+"reciveCode_key", "");
		rt.Singned=properties.getString(orderid+"sig_key", "");
		return rt;
	}
	
    public void ComplateCatchOrder(String OrderId) {
		OrderInfo order=new OrderInfo() {
			@Override
			public String ToPurchaseData()
			{
				return null;
			}
		};
		// Only OrderId is needed, since removal uses just the id-based keys.
		order.OrderId=OrderId;
		// A completed order leaves the store of unfinished orders.
		Save(order, false);
    }
	
	
	
	/**
	 * 解码充值数据
	 * @param page 充值数据
	 * @return 订单信息
	 */
	public abstract OrderInfo PackPage(String page);
	
	/**
	 * 刷新商品信息
	 * @param productInfo 格式："{\"products\":[{\"name\":\"pixCoin1\",\"price\":\"1\"},{\"name\":\"pixCoin10\",\"price\":\"10\"},{\"name\":\"pixCoin30\",\"price\":\"30\"},{\"name\":\"pixCoin50\",\"price\":\"50\"},{\"name\":\"pixCoin100\",\"price\":\"100\"},{\"name\":\"pixCoin300\",\"price\":\"300\"},{\"name\":\"pixCoin1000\",\"price\":\"1000\"}]}"
	 */
	public abstract void ModifyProductInfo(String productInfo);
	public abstract String GetSigleInfo(String signleInfo);
}
