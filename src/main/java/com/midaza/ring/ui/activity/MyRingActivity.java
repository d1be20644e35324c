/*
 * Shows the ring menu with bind, unbind and log out entries. Each ListItem carries the Runnable
 * that the shared item click handler runs. Binding opens the device scan screen. Unbinding forgets
 * the saved device address and disconnects. Logging out stops the BLE service, clears stored
 * preferences, closes every activity and relaunches the app at the login screen.
 */
package com.midaza.ring.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseListActivity;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.adapter.HoldViewAdapter;
import com.midaza.abc.ui.adapter.ListItem;
import com.midaza.abc.ui.view.utils.ViewUtils;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.ring.RingApplication;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.DeviceScanActivity;
import com.midaza.ring.data.sp.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class MyRingActivity extends BaseListActivity<ListItem> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RingBaseActivity.setBaseTitle(this);
		
		List<ListItem> list = new ArrayList<ListItem>();
		list.add(new ListItem(0, "绑定手环", new Runnable() {
			@Override
			public void run() {
				Intent enabler = new Intent(MyRingActivity.this, DeviceScanActivity.class);
				startActivity(enabler);
			}
		}));
		
		list.add(new ListItem(0, "解除手环", new Runnable() {
			@Override
			public void run() {
				// The saved address is removed before disconnecting, so nothing still refers to
				// this ring after the disconnect.
				SpUtils.sp.remove(SpUtils.STRING_LAST_CONN_DEVICE_ADDRESS);
				BleService.disconnect();
			}
		}));
		list.add(new ListItem(0, "注销", new Runnable() {
			@Override
			public void run() {
				BleService.stopService();
				SpUtils.clearWhenExit();
				// All open activities are finished before the app is restarted on the login
				// screen, so none of them stays behind it.
				BaseActivity.finishAll();
				RingApplication.exitAndReOpen(LoginActivity.class);
			}
		}));
		
		mAdapter.replaceAll(list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are counted in the click position, so they are subtracted before
				// indexing the adapter.
				position = position - mListView.getHeaderViewsCount();
				ListItem item = mAdapter.getItem(position);
				item.onItemClick();
			}
		});
	}

	@Override
	protected BaseTitle.BaseTitleParams getBaseTitleParams() {
		return new BaseTitle.BaseTitleParams(getDefaultHomeAction(), "我的手环");
	}
	
	@Override
	protected HoldViewAdapter.ViewHolder<ListItem> onCreateViewHolder() {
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
}
