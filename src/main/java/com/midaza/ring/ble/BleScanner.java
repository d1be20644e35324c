/*
 * Wraps Bluetooth LE scanning in a lazily created singleton that hands each found device to one
 * listener on the main thread. While the adapter exists it also listens for bond-state and
 * pairing-request broadcasts. When the request comes from the device in mPairingAddress, it stops
 * the broadcast and confirms the pairing itself. release undoes the registration and drops the
 * singleton, so the next getInstance builds and registers a new one.
 */
package com.midaza.ring.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.midaza.abc.utils.ToastUtils;
import com.midaza.ring.RingApplication;

public class BleScanner {

	public static interface ScanListener {
		void onScan(BluetoothDevice device);
	}

	private static BleScanner instance = null;

	public static BleScanner getInstance() {
		if (instance == null) {
			instance = new BleScanner();
		}
		return instance;
	}

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	private ScanListener mListener;

	private boolean mScanning;
	/** The device that the user chose to pair; only its pairing request is confirmed. */
	String mPairingAddress;

	private BleScanner() {
		mContext = RingApplication.getInstance();
		BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			ToastUtils.showToast("Bluetooth not supported.");
		} else {
			IntentFilter filter = new IntentFilter(
					BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// High priority puts this receiver ahead of lower-priority ones for the ordered
			// pairing-request broadcast, which is what lets abortBroadcast below stop it.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			mContext.registerReceiver(mBondStateReceiver, filter);
		}
	}
	
	public boolean startScan(ScanListener listener) {
		if (mScanning) {
			ToastUtils.showToast("扫描中...");
			return false;
		}
		
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			ToastUtils.showToast("蓝牙未打开！");
			return false;
		}

		mListener = listener;
		// mScanning follows startLeScan's result, so a scan that fails to start leaves the scanner
		// idle and lets a later call try again.
		mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);

		return mScanning;
	}

	public void stopScan() {
		if (mScanning) {
			// The listener is cleared before scanning stops, so results still queued on the
			// Handler find it null when they run.
			mListener = null;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}
	}

	public boolean isScanning() {
		return mScanning;
	}

	public void release() {
		if (mBluetoothAdapter != null) {
			// Unregistered only when the constructor registered it, which it does only when an
			// adapter was found.
			mContext.unregisterReceiver(mBondStateReceiver);
		}
		this.stopScan();
		instance = null;
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Results come in on a Bluetooth thread; posting moves the listener call onto the main
			// thread, and the listener is read again when the Runnable runs.
			if (mListener != null) {
				RingApplication.getHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							mListener.onScan(device);
						} catch (NullPointerException e) {
							// listener may have been cleared by stopScan
						}
					}
				});
			}
		}
	};

	private BroadcastReceiver mBondStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Another device's request goes on to the system, which asks the user.
			if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)
					&& device.getAddress().equals(mPairingAddress)) {
				// With mPairingAddress null, no address equals it, so every request is left to the
				// system. A matching request is taken out of the ordered broadcast and confirmed
				// without asking the user.
				abortBroadcast();

				device.setPairingConfirmation(true);
			}
		}
	};
}
