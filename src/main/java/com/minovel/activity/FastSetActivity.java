/*
 * Lists each enabled mode of a device with a seek bar that sets that mode's temperature.
 * startActivity stores the MAC and slave id in static fields, and initData later uses them to look
 * up the device. setSeekBar walks the mode data two hex characters at a time, and the position of
 * each pair is the mode id. Every pair other than "FF" inflates a row with that mode's text, icon
 * and current temperature. Seek bar progress counts half-unit steps above
 * DeviceDetailActivity.minSetTemp. Releasing the thumb writes the new value through
 * ActivityDataUtil.setModeTpt.
 */
package com.minovel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minovel.ecovolt.R;
import com.minovel.interfaces.CommValue;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.Log4j;
import com.minovel.util.ActivityDataUtil;

/**
 * 快速设置模式主界面
 */
@SuppressLint("NewApi") 
public class FastSetActivity extends BaseActionBarActivity implements
		CommValue,OnActionBarClickListener {

	private LinearLayout layout;
	protected static String mDeviceMac;
	protected static String mSlaveid;
	private SmartDevice mDevice;
	/**
	 * Read once in initData and passed unchanged to every setModeTpt call.
	 */
	private int modeCheack;

	/**
	 * Overwritten on every seek-bar release with the device's active mode id.
	 */
	public static int mCurrentModeId;
	private float curtemp;
	public TextView tv_type,tv_temp;
	public ImageView iv_icon;
	public SeekBar seekbar;

	public static void startActivity(Context context, String deviceMac,
			String slaveid) {
		Intent intent = new Intent();
		mDeviceMac = deviceMac;
		mSlaveid = slaveid;
		intent.setClass(context, FastSetActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_fast);
		super.onCreate(savedInstanceState);
	}

	/*
	 * 加载和设置界面中控件的数值
	 */
	@Override
	protected void initData() {
		mDevice = DeviceManager.getDevice(mDeviceMac, mSlaveid);
		modeCheack = ActivityDataUtil.getModeCheack(mDevice);
		Log.e("initData", "modeCheack");
		setSeekBar();
	}

	@Override
	protected void initView() {
		layout = (LinearLayout) findViewById(R.id.layout_mode);
		setTitles("");
		setBackBtnVisible();
		setActionBarClickListener(this);
	}
	
	/**
	 * The id advances on every pair, including "FF", so data "1EFF22" yields rows for ids 0 and 2
	 * and skips id 1.
	 */
	private void setSeekBar() {
		String modeData = ActivityDataUtil.getModeData(mDevice);
		Log4j.e("FastSetActivity  mModeData:"+modeData);
		//取出每个模式的温度
		int currentModeId = 0; // 0到3的模式Id
		String modeHex;
		View modelayout = null;
		while (modeData.length() > 0) {
			modeHex = modeData.substring(0, 2);
			if ((!modeHex.equals("FF"))) {
				modelayout = getLayoutInflater().inflate(
						R.layout.item_mode_gener, null);
				curtemp = ActivityDataUtil.getCurrentModeTemp(mDevice,
						currentModeId);
				Log4j.e("currentModeId:"+currentModeId+"modeData:"+modeData.substring(0, 2));
				addView(modelayout,currentModeId,curtemp);
				currentModeId++;
			}else{
				currentModeId++;
			}
			modeData = modeData.substring(2, modeData.length());
		}
	}
	
	/**
	 * 
	 * @param layout
	 * @param modeid
	 * @param curtemp
	 */
	private void addView(View layout, int modeid, float curtemp) {
		// 加载对应的 小图标
		iv_icon = (ImageView) layout.findViewById(R.id.iv_type);
		// 加载对应的小标题
		tv_type = (TextView)layout.findViewById(R.id.tv_type);
		// 加载对应的 设置温度
		tv_temp = (TextView) layout.findViewById(R.id.tv_temp);
		// 加载对应的 设置温度Seekbar
		seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
		
		//设置最大值(最大温度-最小温度)*2
		int max = (int)(DeviceDetailActivity.maxSetTemp-DeviceDetailActivity.minSetTemp)*2;
		// The cast on max truncates the temperature span before doubling; progress truncates the
		// whole expression. With min 5, max 35 and a current value of 21.5, this gives max 60 and
		// progress 33.
		int progress = (int)(curtemp*2-DeviceDetailActivity.minSetTemp*2);
		Log4j.e("addViewmodeid:"+modeid+"max:"+max+"maxtemp:"+curtemp+"setprogress:"+progress);
		seekbar.setMax(max);
		tv_type.setText(getmodetext(modeid));
		seekbar.setProgress(progress);
		tv_temp.setText(curtemp+getString(R.string.temp));
		iv_icon.setImageResource(getimage(modeid));
		// Each row gets its own listener holding its own TextView and mode id, because tv_temp and
		// the other view fields are overwritten by every later row.
		seekbar.setOnSeekBarChangeListener(new OnSeekListener(tv_temp,modeid));
		this.layout.addView(layout); // 把 View 添加到 layout 容器里面去
	}

	public class OnSeekListener implements SeekBar.OnSeekBarChangeListener {
		private int progress;
		private TextView tv;
		private int mode;
		
		public OnSeekListener(TextView tv,int mode) {
			this.tv = tv;
			this.mode = mode;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Converts the position back to doubled units, with minSetTemp truncated before
			// doubling. With min 5, progress 33 becomes 43, displayed as 21.5.
			this.progress = progress+(int)DeviceDetailActivity.minSetTemp*2;
			tv.setText(this.progress / 2.0 + getString(R.string.temp));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			this.progress = seekBar.getProgress()+(int)DeviceDetailActivity.minSetTemp*2;
			// The last character of the device's mode string is parsed as a decimal digit to find
			// the active mode.
			mCurrentModeId = Integer.parseInt(ActivityDataUtil.getDeviceMode(mDevice).substring(ActivityDataUtil.getDeviceMode(mDevice).length()-1, ActivityDataUtil.getDeviceMode(mDevice).length()));
			if (mCurrentModeId==mode) {
				// The device's live setting changes only when the edited mode is the active one.
				mDevice.setTptSetting(this.progress/2.0f);
			}
			// Stores the doubled value, 43 for 21.5, for this mode whether or not it is active.
			ActivityDataUtil.setModeTpt(mDevice, mode, this.progress,modeCheack);
		}

	}

	/**
	 * Ids outside 0 to 3 return an empty string.
	 */
	public String getmodetext(int modeid) {
		String text = "";
		switch (modeid) {
		case 0:
			text = getString(R.string.confirt);
			break;
		case 1:
			text = getString(R.string.green);
			break;
		case 2:
			text = getString(R.string.play);
			break;
		case 3:
			text = getString(R.string.out);
			break;

		default:
			break;
		}
		return text;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void BackButtonClick() {
		this.finish();
	}

	@Override
	public void MenuButtonClick() {
		
	}
	/**
	 * Ids outside 0 to 3 return 0.
	 */
	public int getimage(int modeid) {
		int imgid = 0;
		switch (modeid) {
		case 0:
			imgid = R.drawable.icon_confirt;
			break;
		case 1:
			imgid = R.drawable.icon_green;
			break;
		case 2:
			imgid = R.drawable.icon_party;
			break;
		case 3:
			imgid = R.drawable.icon_out;
			break;

		default:
			break;
		}
		return imgid;
	}
}
