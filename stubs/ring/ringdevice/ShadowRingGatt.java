package ringdevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Part of the stand-in for the ring device, written from the app's BLE code: the GATT link to
 * FakeRing. Each written value goes to the ring, and the write callback is posted to the main
 * looper (Robolectric's own shadow calls it inside writeCharacteristic, which makes RingSender
 * recurse). disconnect and close end the ring's link. Register with @Config(shadows = ShadowRingGatt.class).
 */
@Implements(BluetoothGatt.class)
public class ShadowRingGatt extends ShadowBluetoothGatt {
	@RealObject
	BluetoothGatt realGatt;

	/**
	 * Each call returns true and posts GATT_SUCCESS to the main looper. The real BluetoothGatt
	 * returns false when the write cannot start, for example when the characteristic lacks a write
	 * property. It then reports the outcome later, from the Bluetooth stack.
	 */
	@Implementation
	protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				getGattCallback().onCharacteristicWrite(realGatt, characteristic, BluetoothGatt.GATT_SUCCESS);
			}
		});
		FakeRing.ring.onWrite(characteristic.getValue());
		return true;
	}

	@Implementation
	protected void disconnect() {
		FakeRing.ring.connected = false;
		super.disconnect();
	}

	@Implementation
	protected void close() {
		if (FakeRing.ring.gatt == realGatt) {
			FakeRing.ring.connected = false;
		}
		super.close();
	}
}
