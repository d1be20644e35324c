/*
 * Reassembles incoming Bluetooth chunks into packets on its own thread. onReceive queues raw
 * chunks, and run takes them one by one. A chunk whose first byte, read unsigned, equals the
 * header magic starts a new L1 header, and later chunks fill a payload up to the header's declared
 * length. ACK and ERROR headers, and complete payloads wrapped as an L2Packet, go to callObserver,
 * which on the handler's thread notifies the sender or checks the CRC, replies and calls the
 * RingParser. header and payload change only under this object's lock.
 */
package com.midaza.ring.ble.utils;

import android.os.Handler;

import com.midaza.abc.log.debug.ALogger;
import com.midaza.ring.ble.BLE;
import com.midaza.ring.ble.model.L1Header;
import com.midaza.ring.ble.model.L1Packet;
import com.midaza.ring.ble.model.L2Packet;
import com.midaza.ring.ble.protocol.InvalidMagicException;
import com.midaza.ring.ble.protocol.ParseException;
import com.midaza.ring.ble.protocol.Protocol;
import com.midaza.ring.ble.protocol.RingException;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 接收蓝牙数据线程<br>
 */
@SuppressWarnings("unused")
public class RingReceiver extends Thread {
	
	static final String TAG = "RingReceiver";
	
	static final int TIMEOUT_WAIT_PAYLOAD = 5*1000;
	
	/**
	 * Created in the constructor, so timeouts and observer callbacks run on the Looper of the
	 * thread that builds the receiver, not on this thread.
	 */
	private Handler handler;
	private BLE mBle;
	
//	timeout runnable 超时时间5秒
	private Runnable timeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			synchronized (RingReceiver.this) {
				header = null;
				payload.clear();
			}
		}
	};
	
	private RingParser mRingParser;
	
	// 已接收的数据列表
	private BlockingQueue<byte[]> buffer = new ArrayBlockingQueue<>(1000);
	
	private L1Header header;
	private ByteArrayBuffer payload = new ByteArrayBuffer(20);
	
	private boolean running = true;
	
	public RingReceiver(BLE bluetooth) {
		this.mBle = bluetooth;
		handler = new Handler();
		start();
	}
	
	@Override
	public void run() {
		
		while (running) {
			
			byte[] section = null;
			try {
				// Blocks until a chunk arrives; an interrupt from shutdown leaves section null,
				// which the empty check skips before running is tested again.
				section = buffer.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
//			判断空数据
			if (null == section || section.length == 0) {
				ALogger.d(TAG, "take empty");
				continue;
			}
			
			// The timeout and reset run on other threads, so header and payload change only under
			// this lock.
			synchronized (this) {
				// receive the header (magic 0xAB)
				if(Utils.checkNotMinus(section[0], 8) == Protocol.L1_HEADER_MAGIC) {
					try {
						// A new header discards any half-built payload and pending timeout, so a
						// header that arrives mid-payload starts over.
						reset("receive L1Header");
						header = new L1Header(section);
					
						// ACK and ERROR headers have no payload to wait for, so header is cleared
						// at once and the non-header chunks that follow are dropped.
						if (header.getAckFlag() == 1 || header.getErrFlag() == 1) {
//						收到ACK包或ERROR包
							callObserver(header.cloneSelf(),null);
							header = null;
						} else {
//						收到数据包
							mBle.getSender().reset("receive L1Header");
							// 收到数据包头 设定 接收payload超时时间为5秒
							ALogger.i(TAG,"receive header:"+Utils.bytes2String(section));
							ALogger.i(TAG, "More data " + header.getPayloadLen());
							// 开始计时
							handler.postDelayed(timeoutRunnable, TIMEOUT_WAIT_PAYLOAD);
						}
					} catch (InvalidMagicException e) {
						ALogger.w(TAG, "header error: invalid magic!");
						continue;
					} catch (RingException e) {
						ALogger.w(TAG, "header error: " + e.getMessage());
						continue;
					}
				
				// receive payload 
				} else if (null == header) {
					ALogger.w(TAG,"header is null,continue");
					continue;
				} else {
					// 防止payload数据过长
					if (payload.length() + section.length <= header.getPayloadLen()) {
						ALogger.i(TAG,"payload:"+Utils.bytes2String(section));
						payload.append(section, 0, section.length);
						if (payload.length() == header.getPayloadLen()) {
							// stop timer, to receive L1Header only
							handler.removeCallbacks(timeoutRunnable);
							try
							{
								// cloneSelf gives the posted runnable its own header, since header
								// is set to null below before that runnable runs.
								callObserver(header.cloneSelf(),new L2Packet(payload.toByteArray()));
							}
							catch (ParseException e)
							{
								ALogger.w(TAG,e.getMessage());
								reset("parse exception");
							}
							// reset the header and payload
							header = null;
							payload.clear();
						}
					} else {
						// stop timer, to receive L1Header only
						handler.removeCallbacks(timeoutRunnable);
					
						header = null;
						payload.clear();
						ALogger.w(TAG, "payload error!");
						continue;
					}
				}
			}
		}
	}
	
	public synchronized void reset(String reason) {
		ALogger.d(TAG,"reset when "+reason);
		header = null;
		payload.clear(); //重置payload，之前的意外的payload
		handler.removeCallbacks(timeoutRunnable); //清除超时任务
	}
	
	/**
	 * running is read at the top of each pass, and the interrupt wakes a thread blocked in take.
	 */
	public void shutdown() {
		running = false;
		interrupt();
		handler.removeCallbacks(timeoutRunnable);
	}
	
	public void onReceive(byte[] data) {
		if (null != data && data.length != 0) {
			// add throws IllegalStateException once 1000 chunks are waiting, instead of blocking
			// the caller.
			buffer.add(data);
		}
	}
	
	public void setRingParser(RingParser parser) {
		mRingParser = parser;
	}
	
	void callObserver(final L1Header header, final L2Packet packet) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (header.getAckFlag() == 1 || header.getErrFlag() == 1) {
//						收到ACK包或者ERROR包，唤醒发送器，触发回调
					mBle.getSender().onReceiveAck(header);
				} else {
//						收到数据包
					if (packet == null) {
						ALogger.w(TAG, "L2Packet is null");
					}
					// The CRC result alone decides whether an ACK or an ERROR reply carrying the
					// received sequence id is queued; only a matching packet is parsed.
					if (header.checkCrc16(packet)) {
						// 回应ack包
						ALogger.d(TAG,"发送ACK包...");
						mBle.addSendTask(new L1Packet(
								new L1Header(0, 1, header.getSequenceId()), null));

						int l3Id = 0;
						byte[] l3Data = null;
						// Only the first item's key and value reach the parser; with no items it
						// gets id 0 and null data.
						List<L2Packet.Item> items = packet.getItems();
						if (null != items && items.size() > 0) {
							L2Packet.Item item = items.get(0);
							l3Id = item.getKey();
							l3Data = item.getValue();
						}
						if (null != mRingParser) {
							mRingParser.parse(packet.getHeader().getCommandId(), l3Id, l3Data);
						}
					} else {
						ALogger.d(TAG,"CRC error，发送ERROR包...");
						// 回应error包
						mBle.addSendTask(new L1Packet(
								new L1Header(1, 0, header.getSequenceId()), null));
					}
				}
			}
		});
	}
	
	public static interface AckListener {
		
		void onAck(boolean success);
	}
	
	public interface RingParser {
		
		void parse(int l2, int l3Id, byte[] l3);
	}
}
