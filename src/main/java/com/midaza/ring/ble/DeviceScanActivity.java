/*
 * Shows a list of nearby BLE devices found by BleScanner and lets the user connect to one or
 * change its pairing. Scanning starts as the activity opens and again from a title action; a
 * delayed runnable on the app handler stops it after ten seconds, and a second title action stops
 * it at once. Choosing a row connects through BleService with the current user's id and closes the
 * screen. The pair button creates or removes a bond and redraws the row to show the new bond
 * state.
 */
package com.midaza.ring.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.ring.RingApplication;
import com.midaza.ring.data.RingParserImpl;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.ui.activity.RingBaseActivity;
import com.midaza.ring.yadi.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceScanActivity extends RingBaseActivity {
    ListView mListView;
    TextView mScanTv;
    TextView mStopTv;
    private DeviceAdapter mDeviceAdapter;
    /**
     * Posted for ten seconds on each accepted scan start; the posted copy is removed on a restart
     * and in onDestroy.
     */
    private Runnable mStopRunnable = new Runnable() {

        @Override
        public void run() {
            stopScan();
        }
    };

    private BleScanner.ScanListener mScanListener = new BleScanner.ScanListener() {

        @Override
        public void onScan(BluetoothDevice device) {
            mDeviceAdapter.addItem(device);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE is not supported", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mListView = new ListView(this);
            setContentView(mListView);
            mListView.setAdapter(mDeviceAdapter = new DeviceAdapter());
            startScan();
        }
    }

    /**
     * Passing the height spec as both width and height makes the view square, which matches the
     * layout params sized from the title's inner height.
     */
    TextView createActionView(String title) {
        TextView textView = new TextView(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            }
        };
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(
                new ViewGroup.LayoutParams(getBaseTitle().getHeightInner(), getBaseTitle().getHeightInner()));
        return textView;
    }

    /**
     * mScanTv and mStopTv are assigned only when the title asks these actions for their views, and
     * startScan and stopScan use both of them.
     */
    @Override
    protected BaseTitle.BaseTitleParams getBaseTitleParams() {
        List<BaseTitle.BaseAction> baseActions = new ArrayList<>();

        baseActions.add(new BaseTitle.BaseAction() {

            @Override
            public View getView(Context context) {
                return mScanTv = createActionView("扫描");
            }

            @Override
            public void doAction(View view) {
                startScan();
            }
        });
        baseActions.add(new BaseTitle.BaseAction() {

            @Override
            public View getView(Context context) {
                return mStopTv = createActionView("停止");
            }

            @Override
            public void doAction(View view) {
                stopScan();
            }
        });
        return new BaseTitle.BaseTitleParams(getDefaultHomeAction(), "搜索手环").setActions(baseActions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending stop keeps stopScan from touching views after the activity is
        // destroyed.
        BleScanner.getInstance().release();
        RingApplication.getHandler().removeCallbacks(mStopRunnable);
    }

    void startScan() {
        // Dropping an earlier stop first gives a restarted scan a fresh ten-second window.
        RingApplication.getHandler().removeCallbacks(mStopRunnable);
        // The list is cleared and the buttons are swapped only when the scanner accepts the start;
        // otherwise the screen stays as it was.
        if (BleScanner.getInstance().startScan(mScanListener)) {
            mDeviceAdapter.clear();
            RingApplication.getHandler().postDelayed(mStopRunnable, 10000);
            getBaseTitle().setTitle("扫描中...");
            mScanTv.setVisibility(View.GONE);
            mStopTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reached both from the timer and from the stop action. The title shows the device count, for
     * example three rows give the "周围设备：3" text, and zero rows give the no-devices text.
     */
    void stopScan() {
        BleScanner.getInstance().stopScan();
        mScanTv.setVisibility(View.VISIBLE);
        mStopTv.setVisibility(View.GONE);
        int devices = mDeviceAdapter.getCount();
        if (devices == 0) {
            getBaseTitle().setTitle("没有发现设备");
        } else {
            getBaseTitle().setTitle("周围设备：" + devices);
        }
    }

    class DeviceViewHolder {

        TextView deviceName;
        TextView deviceAddress;
        TextView chooseTv;
        TextView pairTv;
    }

    class DeviceAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Holds each found device at most once, since addItem checks contains before adding.
         */
        private List<BluetoothDevice> data = new ArrayList<BluetoothDevice>();

        /**
         * A null list leaves the adapter empty and still refreshes the view.
         */
        public void replaceAll(List<BluetoothDevice> data) {
            this.data.clear();
            if (data != null) {
                this.data.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Scan callbacks repeat the same device, so only new devices add a row and redraw the
         * list.
         */
        public void addItem(BluetoothDevice item) {
            if (!data.contains(item)) {
                data.add(item);
                notifyDataSetChanged();
            }
        }

        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Both buttons carry the row's device as their tag, set in getView. The view id picks
         * between connecting and changing the bond.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if(tag != null && tag instanceof BluetoothDevice) {
                BluetoothDevice device = (BluetoothDevice) tag;
                int vId = v.getId();
                if (vId == R.id.tv_choose) {
                    BleService.connect(device, new RingParserImpl(),
                        UserManager.getInstance().getUser().getId());
                    finish();
                } else if (vId == R.id.tv_pair) {
                    // A device that is still bonding matches no case, so a click then does
                    // nothing.
                    int bondState = device.getBondState();
                    switch (bondState){
                        case BluetoothDevice.BOND_NONE:{
                            // The address is handed to the scanner before createBond starts. The
                            // row is redrawn only when createBond reports that it started.
                            BleScanner.getInstance().mPairingAddress = device.getAddress();
                            if(device.createBond()){
                                mDeviceAdapter.notifyDataSetChanged();
                            }
                        } break;
                        case BluetoothDevice.BOND_BONDED:{
                            // removeBond is hidden API, so call it via reflection
                            try {
                                Method m = BluetoothDevice.class.getMethod("removeBond");
                                m.invoke(device);
                                mDeviceAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                // A failed reflective call is only printed and the row is left as
                                // it was.
                                e.printStackTrace();
                            }
                        } break;

                    }

                }
            }
        }

        @Override
        public BluetoothDevice getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder viewHolder;
            // Click listeners are attached once, when the row is inflated. The tags are reset each
            // time a row is bound, so a recycled row acts on the device it now shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(DeviceScanActivity.this)
                    .inflate(R.layout.activity_device_scan_item, null);
                viewHolder = new DeviceViewHolder();
                viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                viewHolder.deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
                viewHolder.chooseTv = (TextView) convertView.findViewById(R.id.tv_choose);
                viewHolder.pairTv = (TextView) convertView.findViewById(R.id.tv_pair);
                viewHolder.chooseTv.setOnClickListener(this);
                viewHolder.pairTv.setOnClickListener(this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder) convertView.getTag();
            }
            BluetoothDevice device = getItem(position);
            final String deviceName = device.getName();
            // A null or empty name falls back to a fixed label.
            if (deviceName != null && deviceName.length() > 0) {
                viewHolder.deviceName.setText(deviceName);
            } else {
                viewHolder.deviceName.setText("Unknown device");
            }
            viewHolder.deviceAddress.setText(device.getAddress());

            viewHolder.chooseTv.setTag(device);
            viewHolder.pairTv.setTag(device);

            int bondState = device.getBondState();
            // The color is reset to red on every bind because a recycled row may still be white
            // from a bonded device.
            viewHolder.pairTv.setTextColor(Color.RED);
            switch (bondState){
                case BluetoothDevice.BOND_BONDED:{
                    viewHolder.pairTv.setText("已配对");
                    viewHolder.pairTv.setTextColor(Color.WHITE);
                } break;
                case BluetoothDevice.BOND_BONDING:{
                    viewHolder.pairTv.setText("配对中...");
                } break;
                case BluetoothDevice.BOND_NONE:{
                    viewHolder.pairTv.setText("未配对");
                } break;
            }
            return convertView;
        }

    }
}
