/*
 * Pairs an L1 header with its L2 payload for sending, and carries an optional callback that is
 * told whether the frame was acknowledged.
 */
package com.midaza.ring.ble.model;

import com.midaza.ring.ble.utils.RingReceiver;

public class L1Packet {

	private L1Header header;
	private L2Packet payload;
	private RingReceiver.AckListener ackListener;

	public L1Packet(L1Header header, L2Packet payload) {
		this.header = header;
		this.payload = payload;
	}

	public L1Header getHeader() {
		return header;
	}

	public L2Packet getPayload() {
		return payload;
	}

	/**
	 * Returns this so it can be chained onto the constructor. callAckListener does nothing when no
	 * listener is set.
	 */
	public L1Packet setAckListener(RingReceiver.AckListener ackListener) {
		this.ackListener = ackListener;
		return this;
	}

	public void callAckListener(boolean success) {
		if (ackListener != null) {
			ackListener.onAck(success);
		}
	}

	/**
	 * 调用L1的 mergePayload方法，将 L2Packet转换为 byte[]
	 */
	public byte[] toBytes() {
		return header.mergePayload(payload);
	}

}
