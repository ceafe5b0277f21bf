package com.minovel.util;

import android.util.Log;

/**
 * 0204 类型对应的自定义数据
 */
public class Cus0204Util {
	/**
	 * get the clock data of 0204 format
	 * @param data
	 */
	public static void getCusTime(String data){
		/** the clock data is everything before the last 24 characters **/
		String cusTemp = data.substring(0, data.length()-24);
		
		// The prefix length must be a multiple of 4 and all hex, or substring or parseInt throws.
		// "001E" gives 30. data needs at least 24 characters.
		while(cusTemp.length()>0){
			// 每次取四个字符，去掉并解析为int值
			int modeValue = Integer.parseInt(cusTemp.substring(0, 4),16);
			cusTemp = cusTemp.substring(4, cusTemp.length());
			
			Log.e(cusTemp, ":"+modeValue);
		}
	}
	
	/**
	 * get the temporature data of 0204 format
	 * @param data
	 */
	public static void getCusTemp(String data){
		// The last 24 characters hold six 4-digit hex values.
		String cusTemp = data.substring(data.length()-24, data.length());

		while(cusTemp.length()>0){
			// 每次取四个字符，去掉并解析为int值
			int modeValue = Integer.parseInt(cusTemp.substring(0, 4),16);
			cusTemp = cusTemp.substring(4, cusTemp.length());
			Log.e(cusTemp, ":"+modeValue);
		}
	}
	
}
