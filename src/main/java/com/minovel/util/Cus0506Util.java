package com.minovel.util;

import android.util.Log;

/**
 * 0506类型对应的自定义数据
 */
public class Cus0506Util {
	/**
	 * get the clock data of 0506 format
	 * @param data
	 */
	public static void getCusTime(String data){
		// data needs at least 36 characters, and the prefix length must be a multiple of 4.
		String cusTemp = data.substring(0, data.length()-36);

		while(cusTemp.length()>0){
			// 每次取四个字符，去掉并解析为int值
			int modeValue = Integer.parseInt(cusTemp.substring(0, 4),16);
			cusTemp = cusTemp.substring(4, cusTemp.length());

			Log.e(cusTemp, ":" +modeValue);
		}
	}
	
	/**
	 * get the temporature data of 0506 format
	 * @param data
	 */
	public static void getCusTemp(String data){
		// The last 36 characters hold nine 4-digit hex values, e.g. "00C8" gives 200.
		String cusTemp = data.substring(data.length()-36, data.length());

		while(cusTemp.length()>0){
			// 每次取四个字符，去掉并解析为int值
			int modeValue = Integer.parseInt(cusTemp.substring(0, 4),16);
			cusTemp = cusTemp.substring(4, cusTemp.length());

			Log.e(cusTemp, ":" +modeValue);
		}
	}
	
}
