/*
 * Builds and parses the 8-byte L1 frame header. Outgoing headers take an id from the shared static
 * counter. mergePayload then fills in the payload length and CRC from an L2Packet and appends its
 * bytes. Incoming headers are parsed from bytes, and checkCrc16 recomputes the CRC over a received
 * L2Packet.
 */
package com.midaza.ring.ble.model;

import com.midaza.abc.log.debug.ALogger;
import com.midaza.ring.ble.protocol.InvalidMagicException;
import com.midaza.ring.ble.protocol.ParseException;
import com.midaza.ring.ble.protocol.Protocol;
import com.midaza.ring.ble.utils.Crc16;
import com.midaza.ring.ble.utils.Utils;

import org.apache.http.util.ByteArrayBuffer;

//L1 头格式（8字节）
//		字节0:   魔术字节(8bit), 固定值(0xAB)
//		字节1:   保留(2bit) | 是否错误 error flag(1bit) | 是否请求ACK ack flag(1bit) | 版本号 version(4bit)
//		字节2-3: 有效载荷长度, 高8位在前
//		字节4-5: L2 数据包 CRC-16 校验, 高8位在前
//		字节6-7: 序列ID(16bit), 高8位在前
public class L1Header implements Cloneable {
	static final String TAG = "L1Header";

	/**
	 * Holds the last id handed out. It is shared by all instances and only advanced by
	 * nextSequenceId.
	 */
	static int SEQUENCE_ID = 0;
	private int magic /*1 byte*/ , reserve /*占2 bit*/ , errFlag /*占1 bit*/ , ackFlag/*占1 bit*/ , version/*占4 bit*/;
	private int payloadLen /*2 byte*/;
	private int crc16 /*L2 CRC 2 byte*/;
	private int sequenceId /*序列ID 2 byte*/;

	public L1Header(int errFlag, int ackFlag) {
		this(errFlag, ackFlag, nextSequenceId());
	}

	public L1Header(int errFlag, int ackFlag, int sequenceId) {
		this.magic = Protocol.L1_HEADER_MAGIC; //固定值为0xAB,占1 字节 
		this.reserve = 0;//保留,占2bit,默认0
		this.errFlag = errFlag;//是否错误标志,占1bit
		this.ackFlag = ackFlag;//是否请求回复ACK标志,占1bit
		this.version = 0;//version,占4bit,默认0
		this.payloadLen = 0;//L1有效载荷长度,占2字节 
		this.crc16 = 0;//L2 CRC-16校验数据,占2字节 
		this.sequenceId = sequenceId;//序列ID,占2字节
		//检查值范围
		Utils.checkMaxValue("magic", magic, 8);
		// The widths passed here match the layout: 2, 1, 1, 4 and 16 bits.
		Utils.checkMaxValue("reserve", reserve, 2);
		Utils.checkMaxValue("errFlag", errFlag, 1);
		Utils.checkMaxValue("ackFlag", ackFlag, 1);
		Utils.checkMaxValue("version", version, 4);
		Utils.checkMaxValue("sequenceId", sequenceId, 16);
	}

	/**
	 * 构造方法
	 * @param headerBytes 传入固定为8个字节的Header,根据byte[]初始化L1Header对象
	 */
	public L1Header(byte[] headerBytes) throws InvalidMagicException, ParseException {
		// Only an exact Protocol.L1_HEADER_SIZE slice is accepted. The magic constant is cast to
		// byte because array elements are signed.
		if (headerBytes == null || headerBytes.length != Protocol.L1_HEADER_SIZE) {
			ALogger.d(TAG, "header error:" + Utils.bytes2String(headerBytes));
			throw new ParseException("header is null or size error!");
		} else if (headerBytes[0] != (byte) Protocol.L1_HEADER_MAGIC) {
			throw new InvalidMagicException();
		}
		this.magic = Utils.checkNotMinus(headerBytes[0], 8);//固定值为0xAB,占1 字节 
		// Byte 1 reads from the top: bits 7-6 are reserve, bit 5 the error flag, bit 4 the ack
		// flag and bits 3-0 the version, so 0x10 gives ackFlag 1 and the rest 0.
		this.reserve = headerBytes[1] >> 6;//占2bit
		this.errFlag = (headerBytes[1] >> 5) & 0x01;
		this.ackFlag = (headerBytes[1] >> 4) & 0x01;
		this.version = headerBytes[1] & 0xF;
		// Big-endian, so bytes 0x01 0x2C give payloadLen 300.
		this.payloadLen = (Utils.checkNotMinus(headerBytes[2] << 8, 16)) | (Utils.checkNotMinus(headerBytes[3], 8));
		this.crc16 = (headerBytes[4] << 8) | (Utils.checkNotMinus(headerBytes[5], 8));
		this.sequenceId = (Utils.checkNotMinus(headerBytes[6] << 8, 16)) | (Utils.checkNotMinus(headerBytes[7], 8));
	}

	public int getReserve() {
		return this.reserve;
	}

	public int getErrFlag() {
		return this.errFlag;
	}

	public int getAckFlag() {
		return this.ackFlag;
	}

	public int getVersion() {
		return this.version;
	}

	public int getPayloadLen() {
		return this.payloadLen;
	}

	public int getCrc16() {
		return this.crc16;
	}

	public int getSequenceId() {
		return this.sequenceId;
	}

	/**
	 * 校验L2 Packet crc16校验数据
	 */
	public boolean checkCrc16(L2Packet l2Packet) {
		// Uses initial value 0 like mergePayload, so it only passes if re-serializing the parsed
		// packet reproduces the bytes that were sent.
		boolean pass = false;
		byte[] l2PacketByte = l2Packet.toBytes();
		short compute = Crc16.computeCrc16((short) 0, l2PacketByte);
		if (compute == this.crc16) {
			pass = true;
		}
		if (!pass) {
			ALogger.d(TAG, "this.crc16=" + this.crc16 + " ,compute=" + compute);
		}
		return pass;
	}

	public byte[] mergePayload(L2Packet l2Packet) {
		byte[] payload = null;
		if (l2Packet != null) {
			payload = l2Packet.toBytes();
			// Length and CRC must be stored before toBytes below, so the header describes the
			// payload appended after it. With no payload both become 0.
			this.payloadLen = payload.length;
			Utils.checkMaxValue("payloadLen", payloadLen, 16);
			this.crc16 = Crc16.computeCrc16((short) 0, payload);
			Utils.checkMaxValue("crc16", crc16, 16);
		} else {
			this.payloadLen = 0;
			this.crc16 = 0;
		}
		byte[] header = toBytes();
		if (payload != null) {
			ByteArrayBuffer buf = new ByteArrayBuffer(header.length);
			buf.append(header, 0, header.length);
			buf.append(payload, 0, payload.length);
			header = buf.toByteArray();
		}

		return header;
	}

	/**
	 * The inverse of the byte constructor, so payloadLen 300 packs to 0x01 0x2C.
	 */
	public byte[] toBytes() {
		byte[] bytes = new byte[] { (byte) this.magic, //
				(byte) (this.version | (this.ackFlag << 4) | (this.errFlag << 5) | (this.reserve << 6)), //
				(byte) ((payloadLen & 0xFF00) >> 8), (byte) (payloadLen & 0xFF), //
				(byte) ((crc16 & 0xFF00) >> 8), (byte) (crc16 & 0xFF), //
				(byte) ((sequenceId & 0xFF00) >> 8), (byte) (sequenceId & 0xFF)//
		};
		return bytes;
	}

	public L1Header cloneSelf() {
		L1Header result = null;
		try {
			// A shallow copy, but every field is primitive, so the copy is independent. Returns
			// null if cloning fails.
			result = (L1Header) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int nextSequenceId() {
		// Increments before returning, so from 0 the first id is 1. Past Utils.maxValue(16) it
		// wraps to 0.
		SEQUENCE_ID++;
		int max = Utils.maxValue(16);
		if (SEQUENCE_ID > max) {
			SEQUENCE_ID = 0;
		}
		return SEQUENCE_ID;
	}

}
