/*
 * Shows a two-entry device menu. One entry reports the name and address of the last connected
 * ring, and the other sets the ring's anti-lost level. Each ListItem carries a Runnable that the
 * item click handler runs. The anti-lost level is sent over BLE, and it is saved to preferences
 * only after the ring acknowledges it.
 */
package com.midaza.ring.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.midaza.abc.ui.activity.BaseListActivity;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.adapter.HoldViewAdapter;
import com.midaza.abc.ui.adapter.ListItem;
import com.midaza.abc.ui.dialog.DialogShower;
import com.midaza.abc.ui.view.utils.ViewUtils;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.protocol.Protocol;
import com.midaza.ring.ble.protocol.RequestData;
import com.midaza.ring.ble.utils.RingReceiver;
import com.midaza.ring.data.sp.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceActivity extends BaseListActivity<ListItem> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RingBaseActivity.setBaseTitle(this);
		
		List<ListItem> list = new ArrayList<ListItem>();
		list.add(new ListItem(0, "设备信息", new Runnable() {
			@Override
			public void run() {
				// The saved address of the last connected device is the only source, so the entry
				// needs a device to have been connected before.
				String lastAddress = SpUtils.sp.getString(SpUtils.STRING_LAST_CONN_DEVICE_ADDRESS, null);
				if (TextUtils.isEmpty(lastAddress)) {
					ToastUtils.showToast("请先连接设备");
				} else {
					BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					// The device object is built from the saved address through the system
					// Bluetooth adapter, and its name and address fill the dialog.
					BluetoothDevice device = bm.getAdapter().getRemoteDevice(lastAddress);
					DialogShower.show(new DialogShower.DialogParams(MyDeviceActivity.this)
							.setTitle(device.getName())
							.setMessage(device.getAddress()));
				}
			}
		}));
		list.add(new ListItem(0, "设置防丢", new Runnable() {
			@Override
			public void run() {
				showAntiLostDialog();
			}
		}));
		
		mAdapter.replaceAll(list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows count in the click position, so they are subtracted to get the
				// adapter index.
				position = position - mListView.getHeaderViewsCount();
				ListItem item = mAdapter.getItem(position);
				item.onItemClick();
			}
		});
	}

	@Override
	protected BaseTitle.BaseTitleParams getBaseTitleParams() {
		return new BaseTitle.BaseTitleParams(getDefaultHomeAction(), "我的设备");
	}
	
	@Override
	protected HoldViewAdapter.ViewHolder<ListItem> onCreateViewHolder() {
		// Each holder builds a plain padded TextView and keeps it to show the item's text.
		return new HoldViewAdapter.ViewHolder<ListItem>( ) {
			
			int p = DimensionUtils.getPixelFromDp(8);
			TextView tv;
			@Override
			public View createView(int position, ViewGroup parent) {
				tv = new TextView(parent.getContext());
				tv.setPadding(p, p, p, p);
				ViewUtils.setTextSize(tv, 19);
				return tv;
			}
			
			@Override
			public void fillData(int positon, ListItem t) {
				tv.setText(t.getText());
			}
		};
	}
	
	void showAntiLostDialog() {
		// A missing or unrecognised stored level marks the first choice, "not set", as checked.
		final int lastLv = SpUtils.sp.getInt(SpUtils.INT_ANTI_LOST_LV, 0);
		int checkedItem = 0;
		if(lastLv == Protocol.ANTI_LOST_LV_MIDDLE) {
			checkedItem = 1;
		} else if(lastLv == Protocol.ANTI_LOST_LV_HIGH) {
			checkedItem = 2;
		}
		DialogShower.show(new DialogShower.DialogParams(this)
		.setTitle("设置防丢级别")
		.setItems(new String[]{"不设置", "中级", "高级"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int lv;
				if(which == 0) {
					lv = Protocol.ANTI_LOST_LV_NOT;
				} else if(which == 1) {
					lv = Protocol.ANTI_LOST_LV_MIDDLE;
				} else if(which == 2){
					lv = Protocol.ANTI_LOST_LV_HIGH;
				} else {
					return;
				}
				// Picking the current level does nothing and leaves the dialog open. A different
				// level closes it and sends the request.
				if(lastLv != lv) {
					dialog.dismiss();
					final int level = lv;
					BleService.request(RequestData.setAntiLost(lv).setAckListener(new RingReceiver.AckListener() {
						@Override
						public void onAck(boolean success) {
							ToastUtils.showToast(success ? "成功" : "失败");
							if(success) {
								// The level is saved only after a successful ack, so a failed send
								// leaves the previous level checked next time.
								SpUtils.sp.put(SpUtils.INT_ANTI_LOST_LV, level);
							}
						}
					}));
				}
			}
		})
		.setCheckeditem(checkedItem)
		);
	}
}
