/*
 * Shows a dialog that cannot be cancelled, then scans over BLE for the last connected device (its
 * address is read from SpUtils) and reconnects to it. A button lets the user open the device scan
 * screen instead. Dialog.show() runs onCreate before the overridden show() goes on, so the address
 * is loaded before scanning starts. The static instance field lets the static show() keep to one
 * dialog at a time. It is set at the end of onCreate and cleared in dismiss, which also releases
 * the scanner.
 */
package com.midaza.ring.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midaza.abc.log.debug.ALogger;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.view.utils.ViewUtils;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.ring.ble.BleScanner;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.DeviceScanActivity;
import com.midaza.ring.data.sp.SpUtils;

public class ScanCurrentDeviceDialog extends AlertDialog {

    private ScanCurrentDeviceDialog(Context context) {
        super(context);
    }

    /**
     * The dialog currently showing, or null; it stays null if onCreate found no saved address.
     */
    private static ScanCurrentDeviceDialog instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Read here rather than in show(), because super.show() triggers onCreate and the later
        // check in show() relies on this value.
        mCurrentAddress = SpUtils.sp.getString(SpUtils.STRING_LAST_CONN_DEVICE_ADDRESS, null);
        // With no saved address the dialog closes at once; show() then sees the empty address and
        // dismisses again.
        if (TextUtils.isEmpty(mCurrentAddress)) {
            dismiss();
        } else {

            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.setBackgroundColor(Color.WHITE);

            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText("请将手环靠近手机10米内！");
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(Color.BLUE);
            ViewUtils.setTextSize(tv, 18);
            int minpadding = DimensionUtils.getPixelFromDp(10);
            tv.setPadding(minpadding, minpadding, minpadding, minpadding);
            ll.addView(
                    tv,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            ProgressBar bar = new ProgressBar(getContext());
            ll.addView(bar);

            Button btn = new Button(getContext());
            btn.setText("选择其他设备");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity activity = BaseActivity.getTopActivity();
                    if (activity != null) {
                        activity.launchActivity(DeviceScanActivity.class);
                    }
                    // Dismissing even when there is no top activity still stops the scan and
                    // clears instance.
                    dismiss();
                }
            });
            ll.addView(
                    btn,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            setContentView(ll);

            // Only set once a saved address exists and the content is built.
            instance = this;
        }
    }

    private String mCurrentAddress;

    @Override
    public void show() {
        super.show();

        if (!TextUtils.isEmpty(mCurrentAddress)) {
            boolean ok = BleScanner.getInstance().startScan(
                    new BleScanner.ScanListener() {
                        @Override
                        public void onScan(BluetoothDevice device) {
                            // Scan results for other addresses are ignored. If reConnect returns
                            // false, the dialog stays and the scan continues.
                            if (mCurrentAddress.equals(device.getAddress())) {
                                if (BleService.reConnect(device)) {
                                    dismiss();
                                }
                            }
                        }
                    }
            );
            // If the scan could not start, the dialog closes instead of waiting forever.
            if (!ok) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Every close path ends here, so clearing instance lets a later show(Activity) create a
        // new dialog.
        instance = null;

        BleScanner.getInstance().release();
    }

    static final String TAG = "ScanCurrentDeviceDialog";

    public static void show(Activity activity) {
        // A second call while a dialog is showing only logs and does not stack another dialog.
        if (instance == null) {
            if (activity != null) {
                new ScanCurrentDeviceDialog(activity).show();
            } else {
                ALogger.d(TAG, "activity is null!");
            }
        } else {
            ALogger.d(TAG, "showing");
        }
    }

    /**
     * Lets other code close the dialog, for example once a connection is made elsewhere; it does
     * nothing when none is showing.
     */
    public static void dismissShowing() {
        if (instance != null) {
            instance.dismiss();
        }
    }
}
