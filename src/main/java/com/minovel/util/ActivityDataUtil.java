/*
 * Static helpers that let screen code read and change a SmartDevice's mode temperatures, mode
 * strings and status flags without knowing its concrete class. Each method tests the device
 * against HeatDevice, ColdHeatDevice and CommonHeatDevice with instanceof and forwards to the
 * matching getter or setter. For other SmartDevice types, most methods return a fixed default (0,
 * null, false or "00") or change nothing. getCurrentModeTemp numbers the modes 0 comfortable, 1
 * energy saving, 2 entertainment, 3 outside and 4 program. setModeTpt is the only method here that
 * calls commit after changing a value.
 */
package com.minovel.util;

import com.minovel.library.device.ColdHeatDevice;
import com.minovel.library.device.CommonHeatDevice;
import com.minovel.library.device.HeatDevice;
import com.minovel.library.device.SmartDevice;

public class ActivityDataUtil {

	/**
	 * Reads the stored temperature for mode number current; for example, current 2 on a
	 * ColdHeatDevice returns getEntertainmentModeTpt(). The cases have no break, so when no type
	 * matches, control falls through each later case and reaches return 0. Any current outside 0
	 * to 4 also returns 0.
	 */
	public static float getCurrentModeTemp(SmartDevice mDevice,int current){
		switch(current){
		case 0:
			if (mDevice instanceof HeatDevice) {
				return ((HeatDevice) mDevice).getComfortableModeTpt();
			}
			else if (mDevice instanceof ColdHeatDevice) {
				return ((ColdHeatDevice) mDevice).getComfortableModeTpt();
			}
			else if (mDevice instanceof CommonHeatDevice) {
				return ((CommonHeatDevice) mDevice).getComfortableModeTpt();
			}
		case 1:
			if (mDevice instanceof HeatDevice) {
				return ((HeatDevice) mDevice).getSaveEnergyModeTpt();
			}
			else if (mDevice instanceof ColdHeatDevice) {
				return ((ColdHeatDevice) mDevice).getSaveEnergyModeTpt();
			}
			else if (mDevice instanceof CommonHeatDevice) {
				return ((CommonHeatDevice) mDevice).getSaveEnergyModeTpt();
			}
		case 2:
			if (mDevice instanceof HeatDevice) {
				return ((HeatDevice) mDevice).getEntertainmentModeTpt();
			}
			else if (mDevice instanceof ColdHeatDevice) {
				return ((ColdHeatDevice) mDevice).getEntertainmentModeTpt();
			}
			else if (mDevice instanceof CommonHeatDevice) {
				return ((CommonHeatDevice) mDevice).getEntertainmentModeTpt();
			}
		case 3:
			if (mDevice instanceof HeatDevice) {
				return ((HeatDevice) mDevice).getOutsideModeTpt();
			}
			else if (mDevice instanceof ColdHeatDevice) {
				return ((ColdHeatDevice) mDevice).getOutsideModeTpt();
			}
			else if (mDevice instanceof CommonHeatDevice) {
				return ((CommonHeatDevice) mDevice).getOutsideModeTpt();
			}
		case 4:
			if (mDevice instanceof HeatDevice) {
				return ((HeatDevice) mDevice).getProgramModeTpt();
			}
			else if (mDevice instanceof ColdHeatDevice) {
				return ((ColdHeatDevice) mDevice).getProgramModeTpt();
			}
			else if (mDevice instanceof CommonHeatDevice) {
				return ((CommonHeatDevice) mDevice).getProgramModeTpt();
			}
		}
		return 0;
	}
	
	/**
	 * tempValue counts half degrees: setValue = tempValue/2, e.g. 45 gives 22.5. With current 2,
	 * modeCheack 4 sets entertainment and modeCheack 3 sets outside; any other sets nothing. The
	 * program temperature is never set here.
	 */
	public static void setModeTpt(SmartDevice mDevice,int current,int tempValue,int modeCheack){
		// Dividing by 2f keeps the half degree; integer division would turn 45 into 22 instead of
		// 22.5.
		float setValue  = tempValue/2f;
		// current 0 sets comfortable, 1 sets energy saving and 3 sets outside; current 4 or any
		// value above 4 sets nothing.
		if(current == 0){
			if (mDevice instanceof HeatDevice) {
				((HeatDevice) mDevice).setComfortableModeTpt(setValue);
			}
			else if (mDevice instanceof ColdHeatDevice) {
				((ColdHeatDevice) mDevice).setComfortableModeTpt(setValue);
			}
			else if (mDevice instanceof CommonHeatDevice) {
				((CommonHeatDevice) mDevice).setComfortableModeTpt(setValue);
			}
		}else if(current == 1){
			if (mDevice instanceof HeatDevice) {
				((HeatDevice) mDevice).setSaveEnergyModeTpt(setValue);
			}
			else if (mDevice instanceof ColdHeatDevice) {
				((ColdHeatDevice) mDevice).setSaveEnergyModeTpt(setValue);
			}
			else if (mDevice instanceof CommonHeatDevice) {
				((CommonHeatDevice) mDevice).setSaveEnergyModeTpt(setValue);
			}
		}else if(current == 2 && modeCheack == 4){
			if (mDevice instanceof HeatDevice) {
				((HeatDevice) mDevice).setEntertainmentModeTpt(setValue);
			}
			else if (mDevice instanceof ColdHeatDevice) {
				((ColdHeatDevice) mDevice).setEntertainmentModeTpt(setValue);
			}
			else if (mDevice instanceof CommonHeatDevice) {
				((CommonHeatDevice) mDevice).setEntertainmentModeTpt(setValue);
			}
		}else if(current == 2 && modeCheack == 3){
			if (mDevice instanceof HeatDevice) {
				((HeatDevice) mDevice).setOutsideModeTpt(setValue);
			}
			else if (mDevice instanceof ColdHeatDevice) {
				((ColdHeatDevice) mDevice).setOutsideModeTpt(setValue);
			}
			else if (mDevice instanceof CommonHeatDevice) {
				((CommonHeatDevice) mDevice).setOutsideModeTpt(setValue);
			}
		}else if(current == 3){
			if (mDevice instanceof HeatDevice) {
				((HeatDevice) mDevice).setOutsideModeTpt(setValue);
			}
			else if (mDevice instanceof ColdHeatDevice) {
				((ColdHeatDevice) mDevice).setOutsideModeTpt(setValue);
			}
			else if (mDevice instanceof CommonHeatDevice) {
				((CommonHeatDevice) mDevice).setOutsideModeTpt(setValue);
			}
		}
		// commit(null) is still called for any of the three device types even when no branch above
		// set a value, for example with current 4 or with current 2 and modeCheack 5.
		if (mDevice instanceof HeatDevice) {
			((HeatDevice) mDevice).commit(null);
		}
		else if (mDevice instanceof ColdHeatDevice) {
			((ColdHeatDevice) mDevice).commit(null);
		}
		else if (mDevice instanceof CommonHeatDevice) {
			((CommonHeatDevice) mDevice).commit(null);
		}
	}
	
	/**
	 * Returns the device's own modeCheack value, or 0 for other SmartDevice types.
	 */
	public static int getModeCheack(SmartDevice mDevice){
		if (mDevice instanceof HeatDevice) {
			return ((HeatDevice) mDevice).getModeCheack();
		}
		else if (mDevice instanceof ColdHeatDevice) {
			return ((ColdHeatDevice) mDevice).getModeCheack();
		}
		else if (mDevice instanceof CommonHeatDevice) {
			return ((CommonHeatDevice) mDevice).getModeCheack();
		}
		return 0;
	}
	
	/**
	 * Returns null for other SmartDevice types, as getProgramData below does.
	 */
	public static String getModeData(SmartDevice mDevice){
		if (mDevice instanceof HeatDevice) {
			return ((HeatDevice) mDevice).getModeData();
		}
		else if (mDevice instanceof ColdHeatDevice) {
			return ((ColdHeatDevice) mDevice).getModeData();
		}
		else if (mDevice instanceof CommonHeatDevice) {
			return ((CommonHeatDevice) mDevice).getModeData();
		}
		return null;
		
	}
	
	public static String getProgramData(SmartDevice mDevice){
		if (mDevice instanceof HeatDevice) {
			return ((HeatDevice) mDevice).getProgramData();
		}
		else if (mDevice instanceof ColdHeatDevice) {
			return ((ColdHeatDevice) mDevice).getProgramData();
		}
		else if (mDevice instanceof CommonHeatDevice) {
			return ((CommonHeatDevice) mDevice).getProgramData();
		}
		return null;
		
	}
	
	/**
	 * Reports isIsHeating for the three types and false for any other.
	 */
	public static boolean getDeviceHeating(SmartDevice mDevice){
		if (mDevice instanceof HeatDevice) {
			return ((HeatDevice) mDevice).isIsHeating();
		}
		else if (mDevice instanceof ColdHeatDevice) {
			return ((ColdHeatDevice) mDevice).isIsHeating();
		}
		else if (mDevice instanceof CommonHeatDevice) {
			return ((CommonHeatDevice) mDevice).isIsHeating();
		}
		return false;
		
	}
	
	/**
	 * Only CommonHeatDevice reports a window status; HeatDevice and ColdHeatDevice give false
	 * here.
	 */
	public static boolean getDeviceWindows(SmartDevice mDevice){
		if (mDevice instanceof CommonHeatDevice) {
			return ((CommonHeatDevice) mDevice).getWindowsStatus();
		}
		return false;
		
	}
	
	/**
	 * ColdHeatDevice is checked first here, as in setDeviceMode. "00" is returned for any other
	 * type.
	 */
	public static String getDeviceMode(SmartDevice mDevice){
		if (mDevice instanceof ColdHeatDevice) {
			return ((ColdHeatDevice) mDevice).getMode();
		}else if (mDevice instanceof CommonHeatDevice) {
			return ((CommonHeatDevice) mDevice).getMode();
		}else if (mDevice instanceof HeatDevice) {
			return ((HeatDevice) mDevice).getMode();
		}
		return "00";
		
	}
	
	/**
	 * Casts without an instanceof check, so mDevice must be a ColdHeatDevice or a
	 * ClassCastException follows. manualOrAuto 0 with modeId 0 gives comfortable, any other modeId
	 * gives energy saving, and any other manualOrAuto gives program.
	 */
	public static float getManualModeTpt(SmartDevice mDevice,int modeId,int manualOrAuto){
		switch(manualOrAuto){
		case 0:
			if(modeId == 0){
				return ((ColdHeatDevice) mDevice).getComfortableModeTpt();
			}else{
				return ((ColdHeatDevice) mDevice).getSaveEnergyModeTpt();
			}
		case 1:
			return ((ColdHeatDevice) mDevice).getProgramModeTpt();
		default:
			return ((ColdHeatDevice) mDevice).getProgramModeTpt();
		}
	}
	
	/**
	 * ColdHeatDevice is tested before HeatDevice, matching getDeviceMode. Unlike setModeTpt, this
	 * method does not call commit after setMode.
	 */
	public static void setDeviceMode(SmartDevice mDevice,String mode){
		if (mDevice instanceof ColdHeatDevice) {
			 ((ColdHeatDevice) mDevice).setMode(mode);
		}else if (mDevice instanceof HeatDevice) {
			 ((HeatDevice) mDevice).setMode(mode);
		}
		else if (mDevice instanceof CommonHeatDevice) {
			 ((CommonHeatDevice) mDevice).setMode(mode);
		}
	}
	
}
