/*
 * Converts a money amount between currencies through a price-tier table read from the
 * AEPriceMatrix.plist asset. getInstance must run first: on its first call it reads the asset text
 * with getFromAssets, parses it, and keeps the root dict in the static currencies field that
 * convert reads. convert finds the amount's tier in the source currency's array by binary search,
 * then scales the amount by the ratio of the target and source values at that same tier.
 */
package com.mivovel.aepricematrix;

import android.content.Context;
import android.util.Log;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.Real;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AEPriceMatrix
{
	private static AEPriceMatrix		priceMatrix	= null;
    /**
     * Maps each currency code to an Array of Real tier values; it is set only inside getInstance.
     */
    private static Dict currencies;
    
    public static AEPriceMatrix getInstance(Context context)
    {   
    	if(priceMatrix==null)
    	{
    		priceMatrix	=  new AEPriceMatrix();
    		String plistStr	=   priceMatrix.getFromAssets(context, "AEPriceMatrix.plist");
    	{
    		PListXMLParser parser	=	new PListXMLParser();
    		PListXMLHandler handler	=	new PListXMLHandler();
    		parser.setHandler(handler);
    		parser.parse(plistStr);
    		PList actualPList = ((PListXMLHandler)parser.getHandler()).getPlist();
    		// The plist root must be a dict, or this cast throws.
    		currencies		=  (Dict) actualPList.getRootElement();
    		// The root dict must hold a "CNY" array; if it is missing, size() below throws and
    		// leaves priceMatrix set but currencies possibly unusable.
    		Array monArray	=  currencies.getConfigurationArray("CNY");
    		int size		=	monArray.size();
    		Log.v("AEPriceMatrix", "AEPriceMatrix size:"+size);
    	  }
    	}
    	return priceMatrix;
    }
    
    /** 在两个币种之间按价格档次转换金额
     * @param monvalue 原始金额
     * @param name1	   原始币种
     * @param name2    目标币种
     * @return 目标币种的金额，币种不支持时返回0
     */
    public float  convert(float monvalue,String name1,String name2)
    {
    	Array monArray1	=  currencies.getConfigurationArray(name1);
    	Array monArray2	=  currencies.getConfigurationArray(name2);
    	if( monArray1!=null && monArray2!=null )
    	{
    		// Tier values must be sorted ascending for the search, and the target array is read at
    		// the source's tier index, so both arrays must list tiers in the same order and the
    		// target must be at least as long. With source 6, 12, 18 and target 0.99, 1.99, 2.99,
    		// an amount of 10 falls on tier 1 and gives 10 * 1.99 / 12, about 1.66.
    		int level		=	findTierFor( monvalue,monArray1 );
    		float v1		=	((Real)monArray1.get(level)).getValue();
    		float v2		=	((Real)monArray2.get(level)).getValue();
    		Log.v("AEPriceMatrix", "AEPriceMatrix tier:"+level+"|"+name1+":"+monvalue+"="+name2+":"+monvalue*v2/v1);
    		return monvalue*v2/v1;
    	}
    	else
    	{
    		Log.v("AEPriceMatrix", "AEPriceMatrix currency not support "+name1+"|"+name2);
    	}
		return 0;
    }
    
    
    /**
     * Reads a whole asset as one string; on any failure, such as a missing file, the stack trace
     * is printed and an empty string is returned.
     */
    public String getFromAssets(Context context,String fileName)
    {   
          String Result="";   
          try 
          {
           // Lines are joined with no separator, so the plist text loses its line breaks.
           InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName));   
           BufferedReader bufReader = new BufferedReader(inputReader);   
           String line="";   
           String content="";   
           
           while((line = bufReader.readLine()) != null)
        	   content += line;
           bufReader.close();
           return content;
               
          } catch (Exception e) 
          {   
           e.printStackTrace();   
    	  }   
          return Result;   
    } 
    
    /**
	 * <p>寻找某个金额在哪一个档次上</p>
	 * <p>如果存在就返回该档次的索引，如果不存在就返回第一个大于它的档次号，超出最后一档时返回最后一档</p>
	 * @param   amount  金额
	 * @param   plist   档次表
	 * @return  价格档次索引(从0开始)，档次表为空时为-1
	 */
	private int findTierFor(float amount,  Array plist)
	{
	    // For an empty table this is -1; the search then returns 0, which the clamp below turns
	    // into -1.
	    final int maxTier	= plist.size() - 1;
	 
	    // binary search over the tiers
	    int min = 0;
	    int max = maxTier;
	    
	    int tier = findTierFor(amount, plist, min, max);
	    // An amount above the last tier makes the search return size(), one past the end, so it is
	    // pulled back to the last tier: 20 in 6, 12, 18 gives 3, clamped to 2.
	    if( tier > maxTier ){
	        tier = maxTier;
	    }
	    return tier;
	 }
	 
	 /**
	 * <p>二分查找某个金额在哪一个档次上</p>
	 * @param amount
	 * @param plist
	 * @param min 档次表起始点下标,其前面的已经确定不符合的档次
	 * @param max 档次表结束点下标,其后面的已经确定不符合的档次
	 * @return  找到时为该档次下标，否则为第一个大于该金额的档次下标
	 */
	private int findTierFor(float amount, Array plist, int min, int max)
	{
	    if( max >= min ){
	        // Trace for 10 in 6, 12, 18: mid 1 holds 12, so search 0..0; mid 0 holds 6, so search
	        // 1..0, which is empty and returns 1, the first tier above 10.
	        int mid     = (min + max) / 2;
	        float val   = ((Real)plist.get(mid)).getValue();
	        
	        if( amount == val ){
	            return mid;             //搜到的中间位置刚好就是
	        }
	        else if( amount < val ){
	            return findTierFor(amount, plist, min, mid-1);
	        }
	        else{
	            return findTierFor(amount, plist, mid+1, max);
	        }
	    }
	    return min;         //未找到时返回插入位置
	}
}
