package com.minovel.model;

/**
 * One point of a schedule: a temperature at hour:minute, or a slot marked as having no data.
 */
public class Section extends BaseModel{
	/**
	 * temperated data
	 */
	public float temp;
	

	/**
	 * time hour data
	 */
	public int hour;
	/**
	 * time minute data
	 */
	public int minute;
	/**
	 * whether has data(打叉)
	 */
	public boolean isNoData;
	/**
	 * get the data type to generate the data
	 * @param type
	 * @return
	 */
	public int getTypeValue(String type){
		// "0204" and "0404" map to 15; "0506" and any other type map to 1. A null type throws
		// NullPointerException from the string switch.
		int modeValue = 00;
		switch(type){
		case "0204":
			modeValue = 15;
			break;
		case "0404":
			modeValue = 15;
			break;
		case "0506":
			modeValue = 1;
			break;
		default:
			modeValue = 1;
			break;
		}
		return modeValue;
	}
}
