/*
 * Shared constants, implicitly public static final as interface fields. They cover mode numbers,
 * Handler message codes, request codes, Intent extra and action keys, preference keys and the
 * set-temperature range. Several message codes repeat a value, so a Handler switching on what
 * cannot tell those pairs apart.
 */
package com.minovel.interfaces;

public interface CommValue {

	int COMFORTABLE = 0;// 舒适模式
	int ENERGY_SAVING = 1;// 节能模式
	int MODE_PLAY = 2;// 派对模式
	int MODE_OUT = 3;// 离家模式
	int MODE_CUSTOM = 4;// 自定义模式
	/**
	 * Manual and auto reuse 0 and 1, the same values as comfort and energy saving, so only context
	 * tells the two sets apart.
	 */
	int MANUAL_MODE = 0;// 手动
	int AUTO_MODE = 1;// 自动
	
	String MANUFACTURERCODE = "9T144920";//生产商编号
	int WHAT_SWITCH_CHANGE_FAILED = 0x30;
	int WHAT_SWITCH_CHANGE_SUCCESS = 0x29;
	int WHAT_CUS_CHANGE_SUCCESS = 0x31;
	int WHAT_CUS_CHANGE_FAILED = 0x32;
	/**
	 * Same value, 0x32, as WHAT_CUS_CHANGE_FAILED.
	 */
	int WHAT_DISMISS_DIALOG = 0x32;
	
	int SWITCHOPEN = 0x01;
	int MODECHANGEREQUEST = 0x02;
	int TEMPREQUEST = 0x03;
	
	
	

	String ACTION_ADD_DEVICE = "action_add_device";
	/**
	 * Evaluates to 60000.
	 */
	int TIME_OUT_ADD = 1 * 60 * 1000;

	/**
	 * Three distinct codes, so a result callback can match each request by its code.
	 */
	int RC_CAMERA_PERM = 111;
	int RC_STORAGEANDCAMERA_PERM = 222;
	int RC_COARSE_PERM = 333;
	String INTENT_FAILED = "intent_failed";
	String INTENT_SSID = "intent_ssid";
	String INTENT_DEVICEIINFO = "intent_device_info";

	/**
	 * Bounds of the settable temperature: 5 to 35.
	 */
	float maxSetTemp = 35;
	float minSetTemp = 5;

	int WHAT_ADD_SUCCESS = 0x0003;
	int WHAT_DEVICEID = 0x0001;
	int WHAT_MODES = 0x0002;
	int WHAT_REFRESH_ADPATER = 0x0008;
	int WHAT_START_COUNTDOWN = 0x0005;
	int WHAT_REFRESH_LIST = 0x0004;
	int WHAT_REFRESH_FAST = 0x0009;
	int WHAT_REFRESH_TEMP = 0x0007;
	int WHAT_TITLE = 0x0006;
	int WHAT_REFRESH_TIMEOUT = 0x0022;
	int WHAT_REFRESH_SHOW = 0x0020;
	int WHAT_REFRESH_SET_DETAIL = 0x0010;
	/**
	 * 配置错误后弹出
	 */
	int WHAT_SHOW_ERR_DIALOG = 0x0011;
	/**
	 * 0x0024 is 36. The next codes add to it, making WHAT_CANCEL_CONN and WHAT_TEMP_CHANGE_SUCCESS
	 * both 37 (0x25) and WHAT_TEMP_CHANGE_FAILED 38.
	 */
	int WHAT_CLOSE_DIALOG = 0x0024;
	int WHAT_TOAST_MSG = 0x0023;
	int WHAT_CANCEL_CONN = 0x0024 + 0x0001;
	int WHAT_TEMP_CHANGE_SUCCESS = 0x0024 + 0x0001;
	int WHAT_TEMP_CHANGE_FAILED = 0x0024 + 0x0002;

	int WHAT_MODE_CHANGE_FAILED = 0x0028;
	int WHAT_MODE_CHANGE_SUCCESS = 0x0027;
	
	/**
	 * Equals WHAT_CUS_CHANGE_SUCCESS, 0x31, so both arrive as the same message code.
	 */
	int WHAT_SHOW_DIALOG = WHAT_CUS_CHANGE_SUCCESS;

	String SHA_MAC = "mac_address";
	String SHA_SSID = "mac_ssid";
	String SHA_PSW = "mac_psw";
	String SHA_SSID_IP = "ssid_ip";
	
	String INTENT_TITLE = "intent_title";
	String INTENT_SECTION = "intent_section";
	String INTENT_CATE = "intent_cate";
	String INTENT_MAC = "intent_mac";
	String INTENT_POS = "intent_pos";
	String INTENT_UNIQUE = "intent_unique";
	String INTENT_CUSTYPE = "intent_custype";
	String INTENT_SLAVEID = "intent_slaveid";
	String INTENT_ADDRESS = "intent_address";

	String DEFAULT_SSID = "E-thermostat_ap";
	String DEFAULT_AP_IP = "192.168.206.1";
	/**
	 * 上一次输入使用过的SSID
	 */
	String ACTION_SSID = "action_ssid";
	String ACTION_SET_PHONE_INFO = "ACTION_SET_PHONE_INFO";
	String ACTION_MUL = "action_mul";
	String ACTION_RELINK = "action_relink";
	String ACTION_SERVICE = "action_service";
	String ACTION_REFRESH_LIST = "action_refresh_list";

}
