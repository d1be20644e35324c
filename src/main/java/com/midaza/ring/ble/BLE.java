/*
 * Owns one GATT connection to a ring device and tracks it with a three-value state, announcing
 * every state change through MessageDispatcher. connect moves from disconnected to connecting and
 * starts a 10-second timeout. The GATT callback moves to connected, runs service discovery and
 * looks for the write and notify characteristics. Only when both are found, and the notify
 * descriptor write has been started, does it dispatch CMD_BLE_READ_WRITE_ENABLED. Outgoing packets
 * go through the RingSender queue, which gets write results back via onSendCallback. Incoming
 * notification bytes go to RingReceiver.onReceive. Both are reset whenever the link drops.
 */
package com.midaza.ring.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.log.debug.ALogger;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.ring.RingApplication;
import com.midaza.ring.ble.model.L1Packet;
import com.midaza.ring.ble.utils.RingReceiver;
import com.midaza.ring.ble.utils.RingSender;
import com.midaza.ring.data.sp.SpUtils;

import java.util.List;
import java.util.UUID;

public class BLE {
	static final String TAG = "BLE";
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	static final int TIMEOUT_CONNECT = 10 * 1000;
	/**
	 * Posted on the main Handler by connect and removed by the GATT callback on connect or
	 * disconnect. If it fires, the attempt took longer than TIMEOUT_CONNECT: the state is forced
	 * back to disconnected before disconnect is asked of the GATT.
	 */
	Runnable mConnTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			ALogger.d(TAG, "连接超时");
			mState = STATE_DISCONNECTED;
			MessageDispatcher.dispatch(Message.CMD_BLE_CONN_STATE_CHANGED, mState);
			disconnect();
		}
	};

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Found during service discovery and never cleared here. Until it is set, addSendTask refuses
	 * packets.
	 */
	private BluetoothGattCharacteristic mWriteCharacteristic;

	private RingSender mSender;
	private RingReceiver mReceiver;

	/**
	 * Written from connect, the timeout runnable and the GATT callback. connect only proceeds
	 * while this is STATE_DISCONNECTED.
	 */
	private int mState = STATE_DISCONNECTED;
	private Context mContext;

	public BLE(Context ctx) {
		mContext = ctx;

		mSender = new RingSender(this);
		mReceiver = new RingReceiver(this);
		/** 获取默认的本地蓝牙适配器 */
		BluetoothManager bluetoothManager = (BluetoothManager) ctx
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (null != bluetoothManager) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (null != mBluetoothAdapter) {
				return;
			}
		}
		// Reached when either the system service or its adapter is null, so a BLE object always
		// has an adapter.
		throw new IllegalStateException("蓝牙不可用");
	}

	public boolean connect(String deviceTarget) {
		// Resolves a hardware address string. Android's getRemoteDevice throws
		// IllegalArgumentException for a malformed address.
		BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(deviceTarget);
		return connect(device);
	}

	public boolean connect(BluetoothDevice device) {
		if (!mBluetoothAdapter.isEnabled()) {
			ToastUtils.showToast("蓝牙未打开");
			return false;
		}

		if (device == null) {
			throw new IllegalArgumentException("BluetoothDevice is null");
		}

		// Rejects a second attempt while one is pending or live, and tells listeners why instead
		// of stacking GATT clients.
		if (mState != STATE_DISCONNECTED) {
			MessageDispatcher.dispatch(Message.CMD_BLE_CAN_NOT_CONN_WHEN_CONNING);
			return false;
		}

		if (mBluetoothGatt != null) {
			// Closes the GATT left over from an earlier connection so its client slot is freed
			// before a new one is opened.
			mBluetoothGatt.close();
		}

		mSender.reset("connect");
		ALogger.d(TAG, "connecting:" + device.toString());
		// autoConnect is false, so this is a direct connection attempt; the timeout below bounds
		// how long the state stays connecting.
		mBluetoothGatt = device.connectGatt(mContext, false,
				mBluetoothGattCallback);

		// The address is saved before the connection succeeds, so it is recorded even if this
		// attempt times out.
		SpUtils.sp.put(SpUtils.STRING_LAST_CONN_DEVICE_ADDRESS, device.getAddress());

		mState = STATE_CONNECTING;
		MessageDispatcher.dispatch(Message.CMD_BLE_CONN_STATE_CHANGED, mState);

		// connection timeout
		RingApplication.getHandler().postDelayed(mConnTimeoutRunnable,
				TIMEOUT_CONNECT);
		return true;
	}

	/**
	 * Only asks the GATT to disconnect; mState changes when the callback reports
	 * STATE_DISCONNECTED, or when the timeout runnable sets it.
	 */
	public void disconnect() {
		mSender.reset("disconnect BLE");
		mReceiver.reset("disconnect BLE");
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	public void release() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		if (mSender != null) {
			mSender.reset("release");
		}
		if (mReceiver != null) {
			mReceiver.shutdown();
		}
		if (mBluetoothAdapter != null) {
			// Also turns the phone's Bluetooth adapter off, not just this connection.
			mBluetoothAdapter.disable();
		}
	}

	/**
	 * Queues the packet only once the write characteristic has been discovered and the link is
	 * connected. On false the packet is dropped, not kept for later.
	 */
	public boolean addSendTask(L1Packet packet) {
		if (mWriteCharacteristic == null) {
			ALogger.w(TAG, "蓝牙通道不可用");
			return false;
		}

		if (mState != STATE_CONNECTED) {
			ToastUtils.showToast("请先连接手环！");
			return false;
		}

		mSender.enqueue(packet);
		return true;
	}

	/**
	 * Writes one already-split section straight to the write characteristic. It must only be
	 * called after service discovery has set mWriteCharacteristic. The return value only says
	 * whether the write was started; the result arrives later in onCharacteristicWrite.
	 */
	public boolean send(byte[] section) {
		mWriteCharacteristic.setValue(section);
		return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
	}

	public RingSender getSender() {
		return mSender;
	}

	public RingReceiver getReceiver() {
		return mReceiver;
	}

	public int getState() {
		return mState;
	}

	private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// 连接成功
				RingApplication.getHandler().removeCallbacks(
						mConnTimeoutRunnable);
				mState = STATE_CONNECTED;
				MessageDispatcher.dispatch(Message.CMD_BLE_CONN_STATE_CHANGED, mState);
				// Characteristics are only known after discovery, so sending stays impossible
				// until onServicesDiscovered finds them.
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Any disconnect, including one after a connect timeout, also cancels the pending
				// timeout and clears both queues so no stale partial packet survives into the next
				// connection.
				RingApplication.getHandler().removeCallbacks(
						mConnTimeoutRunnable);
				mState = STATE_DISCONNECTED;
				mSender.reset("BLE disconnected");
				mReceiver.reset("BLE disconnected");
				MessageDispatcher.dispatch(Message.CMD_BLE_CONN_STATE_CHANGED, mState);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				List<BluetoothGattService> servicesList = mBluetoothGatt
						.getServices();
				boolean notification = false;
				// Scans every characteristic of every service. If several match a UUID, the last
				// writable one found wins.
				for (BluetoothGattService service : servicesList) {
					List<BluetoothGattCharacteristic> characters = service
							.getCharacteristics();
					for (BluetoothGattCharacteristic character : characters) {
						if (GattAttributes.WRITABLE_UUID.equals(character
								.getUuid().toString())) {
							mWriteCharacteristic = character;
						} else if (GattAttributes.NOTIFICATION_UUID
								.equals(character.getUuid().toString())) {
							// Notifications are only enabled if the characteristic advertises the
							// notify property. Otherwise it is logged and the channel counts as
							// unusable.
							if ((character.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
								boolean suc = setCharacteristicNotification(
										character, true);
								if (!suc) {
									ALogger.d(TAG,
											"setCharacteristicNotification fail!");
								} else {
									notification = true;
								}
							} else {
								ALogger.w(TAG, "character.getProperties | "
										+ "PROPERTY_NOTIFY <= 0");
							}
						}
					}
				}
				// Both directions are required; with only one of them the user is told the channel
				// failed and no enable message is sent.
				if (notification && mWriteCharacteristic != null) {
					MessageDispatcher.dispatch(Message.CMD_BLE_READ_WRITE_ENABLED);
				} else {
					ToastUtils.showToast("蓝牙通道打开失败！");
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// 返给设备的数据，是在这接收
			if (mReceiver != null) {
				mReceiver.onReceive(characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// The CCCD descriptor write below reports through the same callback, so the sender
			// sees both descriptor and characteristic write completions as send results.
			if (mSender != null) {
				// 这个 characteristic.getValue() 是发送给设备的值
				mSender.onSendCallback(status == BluetoothGatt.GATT_SUCCESS);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (mSender != null) {
				mSender.onSendCallback(status == BluetoothGatt.GATT_SUCCESS);
			}
		}

	};

	/**
	 * Enabling takes two steps: turn notifications on locally in the GATT client, then write the
	 * enable or disable value to the characteristic's CCCD descriptor so the device starts or
	 * stops notifying. It returns true only if both the local call and starting the descriptor
	 * write succeed. With no GATT it returns false without logging.
	 */
	private boolean setCharacteristicNotification(
			BluetoothGattCharacteristic character, boolean enabled) {
		boolean result = false;

		if (mBluetoothGatt != null) {
			ALogger.d(TAG, "try to set notification for "
					+ character.getUuid());
			// Guards against being used on any characteristic other than the notify one.
			if (!GattAttributes.NOTIFICATION_UUID.equals(character.getUuid()
					.toString())) {
				ALogger.w(TAG, "not notification uuid");
				return false;
			}
			if (mBluetoothGatt.setCharacteristicNotification(character, enabled)) {
				BluetoothGattDescriptor descriptor = character
						.getDescriptor(UUID
								.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
				ALogger.d(TAG,
						"cccd uuid "
								+ UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
				if (descriptor != null) {
					if (enabled) {
						ALogger.d(TAG,
								"Enable notification: "
										+ character.getUuid().toString());
						result = descriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					} else {
						ALogger.d(TAG,
								"Disable notification: "
										+ character.getUuid().toString());
						result = descriptor
								.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					}
					if (result) {
						// writeDescriptor only starts the write; its completion arrives in
						// onDescriptorWrite.
						result = mBluetoothGatt.writeDescriptor(descriptor);
						ALogger.d(TAG, "writeDescriptor: "
								+ character.getUuid().toString());
					}
				} else {
					ALogger.d(TAG, "cccd empty!");
				}
			} else {
				ALogger.w(TAG, "enable notoficaiton failure\n");
			}
		}
		return result;
	}
}
