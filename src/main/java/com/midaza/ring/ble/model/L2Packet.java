/*
 * Models the L2 packet that travels as the L1 payload: a 2-byte header with command id, version
 * and reserve nibble, followed by key/length/value items. The byte constructor parses the header
 * and then the items in sequence, and toBytes writes them back in the same order.
 * getL2PayloadBytes gives only the item bytes.
 */
package com.midaza.ring.ble.model;

import com.midaza.abc.log.debug.ALogger;
import com.midaza.ring.ble.protocol.ParseException;
import com.midaza.ring.ble.utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

//L2 数据包格式
//		|L2 数据包是由头和L2 有效载荷（由0到多个字节Item数组组成）组成
//        -----------------------------------------------------------------------------
//		|L2 头（2bytes）| 命令0     |  版本0          | 保留0
//		|               | 数据项Key | 数据项Value字节
//		|               | 数据项Key | 数据项Value字节
//		-----------------------------------------------------------------------------

public class L2Packet {
	private Header header;
	private List<Item> items;

	public L2Packet(Header header, List<Item> items) {
		this.header = header;
		this.items = items;
	}

	/**
	 * Needs at least 2 bytes for the header. With exactly 2, items stays null rather than empty.
	 */
	public L2Packet(byte[] bytes) throws ParseException {
		byte[] headerBytes = new byte[2];
		System.arraycopy(bytes, 0, headerBytes, 0, headerBytes.length);
		header = new Header(headerBytes);
		if (bytes.length > 2) {
			items = new ArrayList<>();
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			stream.skip(2);
			byte[] tmp = new byte[bytes.length - 2];
			//循环读取 item
			int c = 0;
			while (c != -1) {
				// A key read of -1 means the stream is exhausted, which is the normal end of the
				// loop.
				int key = stream.read(tmp, 0, 1);
				if (key != -1) {
					key = Utils.checkNotMinus(tmp[0], 8);   //数据项Key 1 byte
				} else {
					break;
				}
				// Each item then has 2 bytes: the top 7 bits are reserve, followed by a 9-bit
				// value length. For example, 0x01 0x05 gives reserve 0 and length 261, and the
				// length is at most 511.
				c = stream.read(tmp, 0, 2);   //读取保留位和value长度
				if (c != 2) {
					ALogger.w(null, "read reserve error!");
					// A truncated item stops parsing, keeping only the earlier items, without
					// throwing.
					return;
				}
				int reserve = Utils.checkNotMinus((tmp[0] >> 1), 7); //保留7bit
				int valueLen = (Utils.checkNotMinus((tmp[0] & 0x01) << 8, 9)) | (Utils.checkNotMinus(tmp[1], 8)); //value长度占9bit

				byte[] vByte = null;
				// A zero length leaves the value null, and Item then reports length 0.
				if (valueLen > 0) {
					try {
						c = stream.read(tmp, 0, valueLen);
						if (c != valueLen) {
							ALogger.w(null, "read value error! read:" + c + ",valueLen:" + valueLen);
							return;
						}
						vByte = new byte[valueLen];
						System.arraycopy(tmp, 0, vByte, 0, valueLen);//数据项Value字节，valueLen
					} catch (Exception e) {
						ALogger.w(null, "L2Packet read exception");
						return;
					}
				}
				items.add(new Item(key, reserve, vByte));
			}
		}
	}

	public Header getHeader() {
		return header;
	}

	public List<Item> getItems() {
		return items;
	}

	/**
	 * L2Packet 转 byte[]
	 */
	public byte[] toBytes() {
		// ByteArrayBuffer grows as needed; the initial capacity of 2 only fits the header.
		ByteArrayBuffer buf = new ByteArrayBuffer(2);
		byte[] headerBytes = header.toBytes();
		buf.append(headerBytes, 0, headerBytes.length);

		if (!Utils.isEmpty(items)) {
			for (Item i : items) {
				byte[] iBytes = i.toBytes();
				buf.append(iBytes, 0, iBytes.length);
			}
		}
		return buf.toByteArray();
	}

	/**
	 * 只返回 L2Packet的载荷数据
	 */
	public byte[] getL2PayloadBytes() {
		// Uses the same item encoding as toBytes but without the 2 header bytes.
		ByteArrayBuffer buf = new ByteArrayBuffer(2);
		if (!Utils.isEmpty(items)) {
			for (Item i : items) {
				byte[] iBytes = i.toBytes();
				buf.append(iBytes, 0, iBytes.length);
			}
		}
		return buf.toByteArray();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(L2Packet.class.getSimpleName() + "{\n");
		sb.append(header == null ? "header----null" : Utils.getString(header));
		sb.append("\nitems:[\n");
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (i > 0) {
					sb.append("\n");
				}
				L2Packet.Item item = items.get(i);
				sb.append("\t" + Utils.getString(item));
			}
		}

		sb.append("\n\t]\n}");
		return sb.toString();
	}

	//头
	public static class Header {
		private int commandId /*8 bit*/ , version/*4 bit*/, reserve/*4 bit*/;

		public Header(int commandId, int reserve) {
			Utils.checkMaxValue("commandId", commandId, 8);
			Utils.checkMaxValue("version", version, 4);
			Utils.checkMaxValue("reserve", reserve, 4);

			this.commandId = commandId;
			// Headers built here always use version 0; only the command id and the reserve nibble
			// come from the caller.
			this.version = 0;
			this.reserve = reserve;
		}

		public Header(byte[] bytes) throws ParseException {
			if (bytes == null || bytes.length != 2) {
				throw new ParseException(bytes == null ? "headerData is null!" : "headerData size error!");
			}
			// Byte 0 is the command id. Byte 1 holds the version in its high nibble and reserve in
			// its low nibble, so 0x21 gives version 2 and reserve 1.
			this.commandId = Utils.checkNotMinus(bytes[0], 8);    //8bit
			this.version = Utils.checkNotMinus(bytes[1] >> 4, 4);  //4bit
			this.reserve = Utils.checkNotMinus(bytes[1] & 0x0F, 4);    //4bit
		}

		/**
		 * Packs the same layout back, so version 2 with reserve 1 gives a second byte of 0x21.
		 */
		public byte[] toBytes() {
			byte[] bytes = new byte[]{(byte) commandId, //
					(byte) ((version << 4) | reserve)//
			};
			return bytes;
		}

		public int getCommandId() {
			return commandId;
		}

		public int getVersion() {
			return version;
		}

		public int getReserve() {
			return reserve;
		}

	}

	/**
	 * L2Packet 载荷数据 Item定义
	 * 由4部分组成
	 * Key-1byte: 数据类型
	 * Reserve-7bit: 保留
	 * ValuePlayloadLen-9bit: 值长度
	 * Value-ValuePlayloadLen byte: 实际值
	 */
	public static class Item {
		private int key /*1 byte*/ , reserve /*占7 bit*/, valueLen /*占9 bit*/;
		private byte[] value;

		public Item(int key, int reserve, byte[] value) {
			this.key = key;
			this.reserve = reserve;
			this.value = value;
			// valueLen is taken from the array, so a null value leaves it at 0.
			if (this.value != null) {
				this.valueLen = this.value.length;
			}
		}

		public byte[] toBytes() {
			byte[] itemBytes;
			// Every item is 3 bytes plus its value. With no value, both length bytes are 0.
			if (valueLen == 0) {
				itemBytes = new byte[3];
				itemBytes[0] = (byte) key;
				itemBytes[1] = (byte) ((reserve << 1) | (valueLen >> 8));
				itemBytes[2] = 0;
			} else {
				itemBytes = new byte[3 + valueLen];
				itemBytes[0] = (byte) key;
				// The ninth length bit goes into the low bit of byte 1, under the reserve. Length
				// 261 with reserve 0 gives 0x01 then 0x05.
				itemBytes[1] = (byte) ((reserve << 1) | (valueLen >> 8));
				itemBytes[2] = (byte) (0xFF & valueLen);
				System.arraycopy(value, 0, itemBytes, 3, valueLen);
			}
			return itemBytes;
		}

		public int getKey() {
			return key;
		}

		public int getReserve() {
			return reserve;
		}

		public int getValueLen() {
			return valueLen;
		}

		public byte[] getValue() {
			return value;
		}
	}

}
