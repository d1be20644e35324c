package ringdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.midaza.ring.ble.BLE;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.model.L1Header;
import com.midaza.ring.ble.model.L2Packet;
import com.midaza.ring.ble.utils.Crc16;
import com.midaza.ring.data.model.AlarmInfo;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the ring device (the BLE sports and sleep ring we do not have), written from the
 * app's protocol code. It advertises in LE scans, accepts the GATT connection, reassembles the
 * phone's frames, checks their CRC with the app's Crc16, keeps its own state and answers from it
 * with ACK/ERROR and data packets built with the app's own codecs.
 */
public class FakeRing {
	public static final String NAME = "Ring";
	public static final String ADDRESS = "D0:39:72:A1:B2:C3";
	static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** The ring in range of the phone. */
	public static FakeRing ring;

	// what the ring keeps
	public final Set<String> users = new HashSet<>();
	public List<AlarmInfo> alarms = new ArrayList<>();
	public byte[] profile, time, todayStatus;
	public int target = -1, antiLost = -1;
	public boolean realTimeSync, connected, inRange = true;
	public final List<String> reminders = new ArrayList<>();
	/** Sports (05/02), sleep (05/03) and sleep-setting (05/05) records, pushed while real-time sync is on. */
	public final List<L2Packet> records = new ArrayList<>();
	int pushed;
	String binding;

	BluetoothDevice device;
	BluetoothGatt gatt;
	BluetoothGattCharacteristic notify;
	L1Header in;
	ByteArrayOutputStream inPayload = new ByteArrayOutputStream();
	List<L2Packet> outbox = new ArrayList<>();
	boolean waitAck;
	int seq, owed;
	Handler handler = new Handler(Looper.getMainLooper());

	/** Puts a new ring in range: the adapter's device with its name and GATT, advertising. */
	public static FakeRing install() {
		ring = new FakeRing();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ring.device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(ring.device).setName(NAME);
		shadowOf(ring.device).setCreatedBond(true); // accepts pairing
		shadowOf(ring.device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				ring.onConnect(gatt);
			}
		});
		ring.advertise.run();
		return ring;
	}

	Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (ring != FakeRing.this) {
				return;
			}
			if (inRange && !connected) {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
					// Every scan result reports RSSI -60 and an empty scan record. A real
					// advertiser's scan record carries its advertising data.
					callback.onLeScan(device, -60, new byte[0]);
				}
			}
			handler.postDelayed(this, 500);
		}
	};

	void onConnect(final BluetoothGatt g) {
		gatt = g;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		shadowOf(g).addDiscoverableService(service);
		shadowOf(g).allowCharacteristicNotification(notify);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (inRange) {
					connected = true;
					in = null;
					waitAck = false;
					owed = 0;
					shadowOf(g).notifyConnection(ADDRESS);
				}
			}
		});
	}

	/** The ring goes out of range: the link drops. */
	public void leave() {
		inRange = false;
		connected = false;
		shadowOf(gatt).notifyDisconnection(ADDRESS);
	}

	public void comeBack() {
		inRange = true;
	}

	/** The wearer presses the ring's button: a pending bind succeeds. */
	public void pressButton() {
		if (binding != null) {
			users.add(binding);
			binding = null;
			send(3, 2, new byte[]{0});
		}
	}

	/** The ring records a packet (sports 2, sleep 3, sleep setting 5) and pushes it while syncing. */
	public void record(int key, byte[] value) {
		records.add(packet(5, key, value));
		push();
	}

	/** One write of the phone, as the GATT hands it over. */
	void onWrite(byte[] value) {
		if (in == null) {
			L1Header header;
			try {
				header = new L1Header(value);
			} catch (Exception e) {
				return;
			}
			if (header.getAckFlag() == 1 || header.getErrFlag() == 1) {
				waitAck = false;
				later(flush);
			} else {
				in = header;
				inPayload.reset();
			}
			return;
		}
		inPayload.write(value, 0, value.length);
		if (inPayload.size() >= in.getPayloadLen()) {
			L1Header header = in;
			in = null;
			byte[] payload = inPayload.toByteArray();
			boolean ok = (short) header.getCrc16() == Crc16.computeCrc16((short) 0, payload);
			try {
				ok = ok && answer(new L2Packet(payload));
			} catch (Exception e) {
				ok = false;
			}
			owed++;
			final byte[] reply = new L1Header(ok ? 0 : 1, ok ? 1 : 0, header.getSequenceId()).toBytes();
			// after the phone's last write callback, which is posted before this
			later(new Runnable() {
				@Override
				public void run() {
					owed--;
					notifyNow(reply);
					later(flush);
				}
			});
		}
	}

	/** Keeps what the phone sent; false refuses the request. */
	boolean answer(L2Packet packet) {
		int cmd = packet.getHeader().getCommandId();
		L2Packet.Item item = packet.getItems().get(0);
		int key = item.getKey();
		byte[] v = item.getValue();
		if (cmd == 3 && key == 3) {
			send(3, 4, new byte[]{(byte) (users.contains(text(v)) ? 0 : 1)});
		} else if (cmd == 3 && key == 1) {
			binding = text(v);
		} else if (cmd == 2 && key == 1) {
			time = v;
		} else if (cmd == 2 && key == 2) {
			alarms = new ArrayList<>();
			for (int i = 0; v != null && i < v.length; i += 5) {
				byte[] bytes = new byte[5];
				System.arraycopy(v, i, bytes, 0, 5);
				alarms.add(AlarmInfo.parse(bytes));
			}
		} else if (cmd == 2 && key == 3) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (AlarmInfo alarm : alarms) {
				out.write(alarm.toBytes(), 0, 5);
			}
			send(2, 4, out.toByteArray());
		} else if (cmd == 2 && key == 5) {
			target = (v[0] & 0xff) << 24 | (v[1] & 0xff) << 16 | (v[2] & 0xff) << 8 | (v[3] & 0xff);
		} else if (cmd == 2 && key == 0x10) {
			profile = v;
		} else if (cmd == 2 && key == 0x20) {
			antiLost = v[0];
		} else if (cmd == 5 && key == 6) {
			realTimeSync = v[0] == 1;
			push();
		} else if (cmd == 5 && key == 9 && v != null && v.length == 12) {
			todayStatus = v;
		} else if (cmd == 4 && key >= 1 && key <= 4) {
			reminders.add(key + ":" + text(v));
		} else {
			return false;
		}
		return true;
	}

	static String text(byte[] v) {
		return v == null ? "" : new String(v).trim();
	}

	static L2Packet packet(int cmd, int key, byte[] value) {
		List<L2Packet.Item> items = new ArrayList<>();
		items.add(new L2Packet.Item(key, 0, value));
		return new L2Packet(new L2Packet.Header(cmd, 0), items);
	}

	void push() {
		while (realTimeSync && pushed < records.size()) {
			outbox.add(records.get(pushed++));
		}
		later(flush);
	}

	void send(int cmd, int key, byte[] value) {
		outbox.add(packet(cmd, key, value));
		later(flush);
	}

	/** Sends the next data packet once the phone is neither sending a request nor owing an ACK. */
	Runnable flush = new Runnable() {
		@Override
		public void run() {
			if (!connected || in != null || owed > 0 || waitAck || outbox.isEmpty()) {
				return;
			}
			waitAck = true;
			byte[] data = new L1Header(0, 0, ++seq).mergePayload(outbox.remove(0));
			notifyNow(copy(data, 0, 8));
			for (int i = 8; i < data.length; ) {
				int n = Math.min(20, data.length - i);
				// a piece that starts with 0xAB would read as a header
				while (n > 1 && i + n < data.length && data[i + n] == (byte) 0xAB) {
					n--;
				}
				notifyNow(copy(data, i, n));
				i += n;
			}
		}
	};

	static byte[] copy(byte[] data, int from, int n) {
		byte[] piece = new byte[n];
		System.arraycopy(data, from, piece, 0, n);
		return piece;
	}

	void later(Runnable r) {
		handler.post(r);
	}

	/** Ring to phone: sets the notify characteristic and waits until the app's receiver took it. */
	void notifyNow(byte[] value) {
		// This notifies whether or not the phone has written the CCCD descriptor. A BLE peripheral
		// sends notifications only after the client enables them there.
		if (connected) {
			notify.setValue(value);
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
			waitReceiver();
		}
	}

	/** The app's RingReceiver is a thread: wait until it has handled every piece. */
	static void waitReceiver() {
		try {
			Field ble = BleService.class.getDeclaredField("sBle");
			ble.setAccessible(true);
			Thread receiver = ((BLE) ble.get(null)).getReceiver();
			Field buffer = receiver.getClass().getDeclaredField("buffer");
			buffer.setAccessible(true);
			Collection<?> queue = (Collection<?>) buffer.get(receiver);
			for (int i = 0; i < 2000 && (!queue.isEmpty() || receiver.getState() != Thread.State.WAITING); i++) {
				Thread.sleep(1);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
