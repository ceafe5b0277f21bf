/*
 * Screen for renaming a device or one of its slaves and choosing a new icon for it. The mac and
 * slave id arrive as intent extras; slave id "0000" means the device itself. For the device itself
 * the name record is keyed by the mac alone, and for a slave by mac plus slave id, while the icon
 * is always keyed by mac plus slave id. Tapping the head image asks for storage and camera
 * permission and opens ImagePicker, whose result only updates the preview. Confirm writes the name
 * and icon through DBDeviceManager, calls the application's exit and broadcasts
 * "smartdevice.status.change".
 */
package com.minovel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.minovel.ecovolt.Etopapplication;
import com.minovel.ecovolt.R;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.manager.DBDeviceManager;
import com.minovel.model.Listinfo;
import com.minovel.model.MyBitMap;
import com.minovel.util.ImagePicker;
import com.minovel.util.ToastUtil;

import pub.devrel.easypermissions.EasyPermissions;

@SuppressWarnings("unused")
public class ModifyActivity extends BaseActionBarActivity implements OnActionBarClickListener {

    private Menu menu;
    private DBDeviceManager deviceManager;
    private EditText edt_name;
    private String mDevicemac, mSlaveid;
    private Bitmap newIcon;
    private ImageView iv_head;
    private Listinfo mListinfo;
    private ImagePicker imagePicker;
    /**
     * Both permissions must be granted before the picker is opened directly from a tap.
     */
    private static final String[] STORAGE_AND_CAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_modify);
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it again.
        Etopapplication.getinstance().addActivity(this);
    }

    /**
     * Creates the manager on first use; modiefy later reads the field directly and relies on
     * initView having called this already.
     */
    private DBDeviceManager getManager() {
        if (deviceManager == null) {
            deviceManager = new DBDeviceManager(context);
        }
        return deviceManager;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {

        setTitles("");
        setBackBtnVisible();
        setActionBarClickListener(this);
        mDevicemac = getIntent().getStringExtra("DEVICEMAC");
        mSlaveid = getIntent().getStringExtra("DEVICESLAVEID");
        edt_name = (EditText) findViewById(R.id.edt_name);
        Button btn_cofirm = (Button) findViewById(R.id.btn_confirm);
        btn_cofirm.setOnClickListener(this);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_head.setOnClickListener(this);
        iv_head.setBackgroundResource(R.drawable.ic_launcher);
        iv_head.setImageResource(R.drawable.icon_camera);
        Log.e("mDevicemac", ":" + mDevicemac + "mSlaveid:" + mSlaveid);
        // Example: mac "AABB" with slave "0000" looks up "AABB"; with slave "0102" it looks up
        // "AABB0102".
        if (mSlaveid.equals("0000")) {
            mListinfo = getManager().getListinfo(mDevicemac);
        } else {
            mListinfo = getManager().getListinfo(mDevicemac + mSlaveid);
        }
        // The icon key always appends the slave id, so the device itself uses "AABB0000", unlike
        // its name key.
        Bitmap bitmap = getManager().getBitmap(mDevicemac + mSlaveid);
        // Falls back to the launcher icon when no custom icon has been saved.
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Log.e("bitmap", ":" + bitmap);

        iv_head.setBackground(new BitmapDrawable(bitmap));

    }

    public void setActionBar(int titleId, String title) {
        // Does nothing while menu is null; otherwise clears its items and sets the title.
        if (menu == null) {
            return;
        }
        menu.clear();

        setTitle(title);
    }

    @Override
    public void MenuButtonClick() {


    }

    @Override
    public void BackButtonClick() {
        finish();

    }

    private void modiefy() {

        if (mSlaveid.equals("0000")) {
            // Device branch: the "modify ok" toast appears only when a new icon was also saved,
            // while the final success toast shows in both branches.
            deviceManager.updatadvname(mDevicemac, edt_name.getText().toString().trim());
            if (newIcon != null) {
                MyBitMap bitMap = new MyBitMap(mDevicemac + mSlaveid, newIcon);
                getManager().insert(bitMap);
                ToastUtil.showToast(context, R.string.modify_ok);
            }
        } else {

            // With no picked icon, the stored icon is left unchanged.
            if (newIcon != null) {
                MyBitMap bitMap = new MyBitMap(mDevicemac + mSlaveid, newIcon);
                getManager().insert(bitMap);
            }
            deviceManager.updatadvname(mDevicemac + mSlaveid, edt_name.getText().toString().trim());

        }
        // Runs only after the name, and any icon, have been written; the broadcast that follows
        // tells listeners the device data changed.
        Etopapplication.getinstance().exit();
        Intent intent = new Intent();
        intent.setAction("smartdevice.status.change");
        sendBroadcast(intent);
        ToastUtil.showToast(context, R.string.success);
    }

    @Override
    protected void initData() {
        // Uses mListinfo loaded in initView, so initView must run before this.
        edt_name.setText(mListinfo.name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Any exception while saving is printed and swallowed, with no toast to the user.
                try {
                    modiefy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_head:
                //相册权限请求
                storageAndCameraTask();
                // A new picker is created on each tap; the permission result and activity result
                // handlers below both use this latest instance.
                imagePicker = new ImagePicker(ModifyActivity.this);
                imagePicker.setImagePickerListener(new ImagePicker.ImagePickerListener() {
                    @Override
                    public void onPickImage(Bitmap bitmap) {
                        newIcon = bitmap;
                        // Only the preview changes here; the icon is stored when confirm is
                        // pressed.
                        iv_head.setBackgroundDrawable(new BitmapDrawable(newIcon));
                    }
                }, mDevicemac);
                // Without both permissions the picker opens once the request is answered.
                if (hasStorageAndCameraPermission()) {
                    imagePicker.pickImage();
                }
                Log.e("iv_head", "click");
                break;
        }
    }

    private boolean hasStorageAndCameraPermission() {
        return EasyPermissions.hasPermissions(this, STORAGE_AND_CAMERA);
    }

    public void storageAndCameraTask() {
        // Returns at once when both permissions are already held, so no request dialog appears.
        if (hasStorageAndCameraPermission()) {
            return;
        }
        EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                RC_STORAGEANDCAMERA_PERM, STORAGE_AND_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system picker hands back its own image, so it opens whatever the answer; a screen
        // recreated meanwhile has no picker until the head image is tapped again.
        if (requestCode == RC_STORAGEANDCAMERA_PERM && imagePicker != null) {
            imagePicker.pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Every activity result is handed to the picker created on the last head-image tap.
        imagePicker.onImagePickResult(requestCode, resultCode, result);
    }

    @Override
    protected void onDestroy() {
        Etopapplication.getinstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Shows a long-duration toast with the given text.
     */
    void showToast(String tip) {
        Toast toast = Toast.makeText(this, tip, Toast.LENGTH_LONG);
        toast.show();
    }

}
