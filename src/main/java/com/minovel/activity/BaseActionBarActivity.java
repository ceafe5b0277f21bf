/*
 * Base for screens with a custom title bar. onCreate looks up the title, back and menu views, sets
 * context, and then calls the subclass's initView and initData in that order. Subclasses must set
 * their layout before calling super.onCreate, because the bar views are looked up only once there.
 * A layout without the title container leaves those fields null, and the title and button helpers
 * would then throw. The class also keeps one reusable progress dialog and sends view clicks to the
 * subclass's onClick.
 */
package com.minovel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovel.ecovolt.R;
import com.minovel.interfaces.CommValue;
import com.minovel.interfaces.OnActionBarClickListener;

public abstract class BaseActionBarActivity extends Activity implements OnClickListener,CommValue  {
	private ImageView back_btn,menu_btn;
	private TextView tv_title;
	protected int title;
	/**
	 * Created on the first showDialogs call and reused afterwards; its message and cancel listener
	 * are replaced on every call.
	 */
	protected ProgressDialog dialog;
	/**
	 * Assigned in onCreate after the bar lookup but before initView and initData, so subclasses
	 * can use it from those hooks on.
	 */
	protected Context context;
	// dialog
	public void showDialogs(String message) {
		showDialogs(message, null);
	}

	public void showDialogs(String message, OnCancelListener listener) {
		// Any exception from building or showing the dialog is printed and swallowed, so a failed
		// dialog never reaches the caller.
		try {
			if (dialog == null) {
				dialog = new ProgressDialog(context);
			}
			dialog.setMessage(message);
			dialog.setCanceledOnTouchOutside(false);
			// Passing null clears a listener left over from an earlier call.
			dialog.setOnCancelListener(listener);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialogs(int message) {
		showDialogs(getString(message));
	}

	public void showDialogs(int message, OnCancelListener listener) {
		showDialogs(getString(message), listener);
	}

	public void closeDialog() {
		try {
			// Dismisses only when a dialog exists and is showing, so calling this repeatedly is
			// harmless.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method Description 是否显示菜单按钮
	 * 
	 * @return void
	 */
	public void setMenuAdd() {
		menu_btn.setVisibility(View.VISIBLE);
		menu_btn.setImageResource(R.drawable.icon_add);
	}

	/**
	 * Method Description 是否显示菜单按钮
	 * 
	 * @return void
	 */
	public void setMenuVisible() {
		menu_btn.setVisibility(View.VISIBLE);
	}

	public void setBackBtnVisible() {
		back_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * Method Description 根据StringID设置标题
	 * 
	 * @param title
	 *            内容
	 * @return void
	 */
	public void setTitles(int title) {
		tv_title.setText(getString(title));
	}

	/**
	 * 
	 * Method Description 根据String设置标题
	 * 
	 * @param title
	 *            内容
	 * @return void 返回类型
	 */
	public void setTitles(String title) {
		tv_title.setText(title);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the subclass hooks, so initView can already call setTitles,
		// setBackBtnVisible and setActionBarClickListener.
		initActionbar();
		context = this;
		initView();
		initData();
	}

	/**
	 * Method Description 对应id设置监听事件
	 */
	public void setOnClick(int... ids) {
		// Ids with no matching view in the current layout are skipped silently.
		for (int id : ids) {
			View view = findViewById(id);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	/**
	 * Method Description actionbar控件初始化
	 */
	private void initActionbar() {
		View view = findViewById(R.id.ly_title);
		// Without the title container, all three fields stay null.
		if (view != null) {
			menu_btn = (ImageView) findViewById(R.id.iv_menu);
			back_btn = (ImageView) findViewById(R.id.iv_back);
			tv_title = (TextView) findViewById(R.id.tv_common_title);
		}
	}

	/**
	 * Needs both the menu and the back views to exist; each tap calls the matching listener
	 * method.
	 */
	public void setActionBarClickListener(final OnActionBarClickListener listener) {
		menu_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.MenuButtonClick();
			}
		});
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.BackButtonClick();
			}
		});
	}

	/**
	 * Method Description 页面控件初始化
	 * 
	 * @return void
	 */
	protected abstract void initView();

	/**
	 * Method Description 数据初始化
	 * 
	 * @return void
	 */
	protected abstract void initData();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The platform's up/home item closes the screen, and every other item goes to the default
		// handling.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}
}
