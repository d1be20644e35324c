/*
 * Drives the link layer under Robolectric through a BLE subclass that only records its writes. A
 * request enters RingSender through enqueue, which writes the 8-byte header. Each
 * onSendCallback(true) then releases the next piece of at most 20 bytes, and after the last piece
 * the sender waits for the ring's ACK. Sections from the ring go to the receiver's onReceive,
 * which works on its own thread. Its results reach listeners through the main looper, so the tests
 * idle that looper, and the receiver is shut down after each test.
 */
package com.midaza.ring.ble.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.midaza.ring.ble.BLE;
import com.midaza.ring.ble.model.L1Header;
import com.midaza.ring.ble.model.L1Packet;
import com.midaza.ring.ble.model.L2Packet;
import com.midaza.ring.ble.protocol.RequestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The link rules: requests go out as header + pieces, ring frames come back in, ACK/ERROR and resends. */
@RunWith(RobolectricTestRunner.class)
public class RingFramesTest {

	/** BLE with the gatt write replaced by a record of the written sections. */
	static class FakeBle extends BLE {
		/**
		 * Every section passed to send, in order; tests read sizes and headers from it and clear
		 * it between rounds.
		 */
		final List<byte[]> writes = new ArrayList<>();
		/**
		 * Result that send reports; every test leaves it true and simulates a failed write with
		 * onSendCallback(false) instead.
		 */
		boolean writeOk = true;

		FakeBle() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public boolean send(byte[] section) {
			writes.add(section);
			return writeOk;
		}

		/**
		 * Hands the packet straight to this BLE's own sender and always reports success.
		 */
		@Override
		public boolean addSendTask(L1Packet packet) {
			getSender().enqueue(packet);
			return true;
		}
	}

	final FakeBle ble = new FakeBle();
	/**
	 * The sender belongs to ble, so whatever it writes lands in ble.writes.
	 */
	final RingSender sender = ble.getSender();
	/**
	 * Results given to the ACK listeners of packets built by request(), in the order they arrive.
	 */
	final List<Boolean> acks = new ArrayList<>();

	@After
	public void tearDown() {
		// Stops the receiver's thread so it does not outlive the test.
		ble.getReceiver().shutdown();
	}

	/**
	 * Builds a login request whose ACK listener appends each result to acks.
	 */
	L1Packet request() {
		return RequestData.login("13800000000").setAckListener(new RingReceiver.AckListener() {
			@Override
			public void onAck(boolean success) {
				acks.add(success);
			}
		});
	}

	/** Confirms each write until the sender stops writing (it then waits for the ring's ACK). */
	void confirmWrites() {
		int n;
		// A confirm that produces no new write means the last piece is out and the sender waits
		// for an ACK. The first pass confirms the header write that enqueue already made.
		do {
			n = ble.writes.size();
			sender.onSendCallback(true);
		} while (ble.writes.size() > n);
	}

	/** The ring notifies these sections; waits until the receiver thread and the main looper got them. */
	void ringSends(BooleanSupplier done, byte[]... sections) throws Exception {
		for (byte[] s : sections) {
			ble.getReceiver().onReceive(s);
		}
		// Polls for up to 300 × 10 ms, idling the main looper each round so results posted there
		// are delivered; a condition still false afterwards is left to the caller's asserts.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Concatenates sections in order so they can be compared with a packet's full bytes.
	 */
	static byte[] join(List<byte[]> parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	@Test
	public void requestGoesOutAsHeaderThenPiecesOfAtMost20() throws Exception {
		L1Packet packet = request();
		sender.enqueue(packet);
		confirmWrites();

		// login: L2 = 2 header + 3 item head + 32 id = 37 bytes
		List<Integer> sizes = new ArrayList<>();
		for (byte[] w : ble.writes) {
			sizes.add(w.length);
		}
		// One 8-byte header, then the 37 payload bytes cut as 20 + 17, for 45 bytes in all.
		assertEquals(Arrays.asList(8, 20, 17), sizes);
		assertArrayEquals(packet.toBytes(), join(ble.writes));
		L1Header header = new L1Header(ble.writes.get(0));
		assertEquals(37, header.getPayloadLen());
		// A request carries neither the ACK flag nor the error flag.
		assertEquals(0, header.getAckFlag() + header.getErrFlag());
		// Bytes 8 to 45 of the joined writes are the L2 payload, and the header's CRC must match
		// them.
		assertTrue(header.checkCrc16(new L2Packet(Arrays.copyOfRange(join(ble.writes), 8, 45))));
	}

	@Test
	public void failedAttemptsTimeoutLeavesTheNextAttempt() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("D0:39:72:A1:B2:C3");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertTrue(ble.connect(device));
		BluetoothGatt gatt = ReflectionHelpers.getField(ble, "mBluetoothGatt");
		// Reports the first attempt as failed and disconnected.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE,
				BluetoothProfile.STATE_DISCONNECTED);
		// After 8 s of looper time a second attempt starts. It must still be connecting 3 s later,
		// so nothing left from the first attempt ends it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(ble.connect(device));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(BLE.STATE_CONNECTING, ble.getState());
	}

	@Test
	public void sequenceIdsAreTheUnsignedIdsOfTheFrames() throws Exception {
		// Makes 65537 headers, one more than a 16-bit id has values. Each id must come back
		// unchanged from the header's bytes, including ids above 0x7FFF.
		for (int i = 0; i <= 65536; i++) {
			L1Header header = new L1Header(0, 0);
			assertEquals(new L1Header(header.toBytes()).getSequenceId(), header.getSequenceId());
		}
	}

	@Test
	public void ringAckReportsSuccessAndErrorReportsFailureEachStartingTheNextPacket() throws Exception {
		sender.enqueue(request());
		sender.enqueue(request());
		confirmWrites();
		// The first packet's sequence id, read from its header write; the ring's ACK must carry
		// it.
		final int seq = new L1Header(ble.writes.get(0)).getSequenceId();
		// An ACK-flagged header with that id; the call waits until the listener has reported.
		ringSends(() -> !acks.isEmpty(), new L1Header(0, 1, seq).toBytes());
		assertEquals(Arrays.asList(true), acks);
		// the queued second packet went out right after the ACK
		assertEquals(4, ble.writes.size());

		// Sends the second packet's two pieces, bringing the writes to 4 + 2 = 6.
		confirmWrites();
		// An error-flagged header carrying the second packet's id, seq + 1.
		ringSends(() -> acks.size() > 1, new L1Header(1, 0, seq + 1).toBytes());
		assertEquals(Arrays.asList(true, false), acks);
		// ERROR is no cause to resend: the sender is idle again
		assertEquals(6, ble.writes.size());
		// 30 s of looper time with no new write shows that no resend is pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(6, ble.writes.size());
	}

	@Test
	public void missingAckOrFailedWriteResendsFromHeaderThenGivesUp() throws Exception {
		L1Packet first = request();
		sender.enqueue(first);
		sender.enqueue(request());
		// The first packet's 8-byte header, used to recognise each restart of that packet.
		byte[] header = Arrays.copyOf(first.toBytes(), 8);

		// a failed write callback restarts the packet from its header
		sender.onSendCallback(true);
		// The writes so far are the header from enqueue and the first 20-byte piece; after this
		// failure the header goes out again as the third write.
		sender.onSendCallback(false);
		assertEquals(3, ble.writes.size());
		assertArrayEquals(header, ble.writes.get(2));

		// no ACK within the timeout: the whole packet again, a bounded number of times
		int resends = 1;
		// resends starts at 1 to count the restart after the failed write. Each round confirms the
		// pieces, lets the ACK timeout pass, and counts a resend when the last write is the first
		// packet's header again; the loop ends once another header appears.
		for (int i = 0; i < 10; i++) {
			ble.writes.clear();
			confirmWrites();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RingSender.TIMEOUT_WAIT_ACK));
			if (!Arrays.equals(header, ble.writes.get(ble.writes.size() - 1))) {
				break;
			}
			resends++;
		}
		// The restarts must reach RESEND_COUNT and stop before ten rounds.
		assertTrue("resends: " + resends, resends >= RingSender.RESEND_COUNT && resends < 10);
		// after giving up the packet's listener is told, and the next packet's header went out
		assertEquals(Arrays.asList(false), acks);
		// The header written after giving up belongs to the second packet, whose id is one above
		// the first's.
		L1Header next = new L1Header(ble.writes.get(ble.writes.size() - 1));
		assertEquals(new L1Header(header).getSequenceId() + 1, next.getSequenceId());
	}

	@Test
	public void ringDataPacketIsReassembledParsedAndAcked() throws Exception {
		final List<Object[]> parsed = new ArrayList<>();
		ble.getReceiver().setRingParser(new RingReceiver.RingParser() {
			@Override
			public void parse(int l2, int l3Id, byte[] l3) {
				parsed.add(new Object[] {l2, l3Id, l3});
			}
		});
		// With 28 zero bytes the frame is 8 header + 2 L2 header + 3 item head + 28 = 41 bytes.
		byte[] value = new byte[28];
		byte[] frame = ringFrame(0x1234, value);
		// Sent as 8 + 20 + 13 bytes, so the receiver must join the sections into one packet before
		// parsing.
		ringSends(() -> !ble.writes.isEmpty(), Arrays.copyOfRange(frame, 0, 8),
				Arrays.copyOfRange(frame, 8, 28), Arrays.copyOfRange(frame, 28, frame.length));

		assertEquals(1, parsed.size());
		// The parser gets the L2 header's first value 5, the item's id 2 and the item's bytes.
		assertEquals(5, parsed.get(0)[0]);
		assertEquals(2, parsed.get(0)[1]);
		assertArrayEquals(value, (byte[]) parsed.get(0)[2]);
		// The answer is a bare header: flag byte 0x10, four zero bytes, then the frame's sequence
		// id 0x1234 in the last two bytes.
		assertArrayEquals(new byte[] {(byte) 0xAB, 0x10, 0, 0, 0, 0, 0x12, 0x34}, ble.writes.get(0));
	}

	@Test
	public void ringDataPacketWithBadCrcIsAnsweredWithErrorAndNotParsed() throws Exception {
		final List<Integer> parsed = new ArrayList<>();
		ble.getReceiver().setRingParser(new RingReceiver.RingParser() {
			@Override
			public void parse(int l2, int l3Id, byte[] l3) {
				parsed.add(l2);
			}
		});
		byte[] frame = ringFrame(0x0102, new byte[] {1, 2, 3});
		// Flips one bit of the last payload byte so the payload no longer matches the CRC in the
		// header.
		frame[frame.length - 1] ^= 1;
		ringSends(() -> !ble.writes.isEmpty(), Arrays.copyOfRange(frame, 0, 8),
				Arrays.copyOfRange(frame, 8, frame.length));

		assertTrue(parsed.isEmpty());
		// Error flag 0x20 in place of 0x10, still echoing the sequence id 0x0102.
		assertArrayEquals(new byte[] {(byte) 0xAB, 0x20, 0, 0, 0, 0, 0x01, 0x02}, ble.writes.get(0));
	}

	/** A 05/02 data frame from the ring, built with the app's own frame classes. */
	static byte[] ringFrame(int seq, byte[] value) {
		// mergePayload yields the header, with length and CRC set from the L2 packet, followed by
		// the L2 bytes; the tests slice the result at byte 8 for that reason.
		List<L2Packet.Item> items = new ArrayList<>();
		items.add(new L2Packet.Item(2, 0, value));
		return new L1Header(0, 0, seq).mergePayload(new L2Packet(new L2Packet.Header(5, 0), items));
	}
}
