/*
 * Sends queued L1 packets one at a time, each as a header-sized first write followed by chunks of
 * at most 20 bytes. enqueue starts doWork when idle, and each successful write's onSendCallback
 * sends the next chunk. After the last chunk a data packet waits in STATE_WAIT_ACK under a
 * five-second timer, while ACK and ERROR packets move straight on to the next one. An ACK or ERROR
 * reply via onReceiveAck, the timeout or a failed write then leads to doWork or tryReSend.
 */
package com.midaza.ring.ble.utils;

import android.os.Handler;

import com.midaza.abc.log.debug.ALogger;
import com.midaza.ring.ble.BLE;
import com.midaza.ring.ble.model.L1Header;
import com.midaza.ring.ble.model.L1Packet;
import com.midaza.ring.ble.protocol.Protocol;

import java.util.ArrayList;
import java.util.List;

public class RingSender {
	
	static final String TAG = "RingSender";
	static final int TIMEOUT_WAIT_ACK = 5*1000;
	static final int RESEND_COUNT = 3;
	
	static final int STATE_RESET = 0;
	static final int STATE_SENDING = 1;
	static final int STATE_WAIT_ACK = 2;
    BLE bluetooth;
	class SendTask {
//	    已发送的字节数
		int index;
//	    整包数据
		byte[] data;
//	    总包
		L1Packet packet;
//	    重发次数
		int reSendCount;
		
		SendTask(L1Packet packet) {
			this.packet = packet;
			this.data = packet.toBytes();
		}
		
		/**
		 * Each call writes one chunk and advances index only on success. Example: a 50-byte packet
		 * goes out as 8, 20, 20 and 2 bytes, then a call with 0 bytes remaining ends the packet.
		 */
		void sendSection() {
			
			int length;
			if (index == 0) {
//	            如果是发送头包，发送8个字节
				length = Protocol.L1_HEADER_SIZE;
			} else {
//	            剩余长度
				length = data.length - index;
				if (length <= 0) {
					// 完成
					/**
					 * 如果发送的包是ACK包或ERROR包，不需要等待ACK包，
					 * 这些包本身其实就是“ACK”
					 */
					if (packet.getHeader().getAckFlag() == 1 || packet.getHeader().getErrFlag() == 1 ) {
						ALogger.d(TAG,"发送"+(packet.getHeader().getAckFlag() == 1?"ACK包":"ERROR包")+"完成。");
						doWork();
					} else {
						ALogger.d(TAG,"发送数据包完成，等待ACK。。。");
						state = STATE_WAIT_ACK;
						//开启定时器，等待接收ACK包
						handler.postDelayed(timeoutRunnable, TIMEOUT_WAIT_ACK);
					}
					return;
				} else if (length > 20) {
					length = 20;
				}
			}
			
			byte[] section = new byte[length];
			System.arraycopy(data, index, section, 0, length);
			
			ALogger.d(TAG,"发送中："+(index+length)+"/"+data.length);
			
			boolean success = bluetooth.send(section);
			if (success) {
				index += length;
			} else {
				ALogger.d(TAG, "蓝牙写入失败，5秒后尝试重发。。。");
				// 5秒后尝试重发
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						tryReSend();
					}
				}, TIMEOUT_WAIT_ACK);
			}
		}
		
		void tryReSend() {
			// The post-increment compares the old count, so with RESEND_COUNT 3 a packet is
			// restarted from byte 0 up to four times before it fails.
			if (reSendCount++ <= RESEND_COUNT) {
				index = 0;
				sendSection();
			} else {
//	            超过重发次数，发送失败
				ALogger.w(TAG, "重发次数 > "+RESEND_COUNT+"，发送失败！");
				// After giving up, the ack listener is told of the failure and the next packet is taken.
				packet.callAckListener(false);
				doWork();
			}
		}
	}
	
	private Runnable timeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			ALogger.w(TAG,"等待ACK超时，尝试重发...");
			state = STATE_SENDING;
			task.tryReSend();
		}
	};
	
	public RingSender(BLE bluetooth) {
		this.bluetooth = bluetooth;
	}
	
	Handler handler = new Handler();
	
	int state = STATE_RESET;
	List<L1Packet> queue = new ArrayList<>();
	SendTask task;
	boolean isWorking;
	
	/**
	 * isWorking stops a second enqueue from starting another task while one is in flight; doWork
	 * clears it when the queue runs dry, and so does reset.
	 */
	public synchronized void enqueue(L1Packet packet) {
		synchronized (queue) {
			queue.add(packet);
		}
		if (!isWorking) {
			isWorking = true;
			doWork();
		}
	}
	
	public void onSendCallback(boolean success) {
		// Callbacks that arrive while waiting for an ACK, or while idle, are only logged and do
		// not advance a task.
		if (state == STATE_SENDING) {
			if (success) {
				ALogger.d(TAG,"发送成功，继续发送...");
				task.sendSection();
			} else {
				ALogger.w(TAG,"发送失败，尝试重发...");
				task.tryReSend();
			}
		} else {
			ALogger.d(TAG,"发送"+(success?"成功":"失败"));
		}
	}
	
	public void onReceiveAck(L1Header header) {
		if (state == STATE_WAIT_ACK) {
			handler.removeCallbacks(timeoutRunnable);
			state = STATE_RESET;
			
			if (header.getAckFlag() == 1) {
				ALogger.i(TAG,"收到ACK包");
			} else if ( header.getErrFlag() == 1){
				ALogger.i(TAG,"收到ERROR包");
			}
			task.packet.callAckListener(header.getAckFlag() == 1);//只有AckFlag为1时，才回调成功
			doWork();
		} else {
			ALogger.w(TAG, "receive ack when state is not wait_ack!");
		}
	}
	
	public synchronized void reset(String reason) {
		ALogger.d(TAG,"reset when "+reason);
		handler.removeCallbacks(timeoutRunnable);
		queue.clear();
		isWorking = false;
		state = STATE_RESET;
	}
	
	synchronized void doWork() {
		// An empty queue leaves the sender in STATE_RESET; otherwise STATE_SENDING is set before
		// the first chunk so that its write callback is accepted.
		state = STATE_RESET;
		synchronized (queue) {
			if (queue.isEmpty()) {
				isWorking = false;
				return;
			} else {
//		        任务队列开始执行
				state = STATE_SENDING;
				task = new SendTask(queue.remove(0));
			}
		}
		task.sendSection();
	}
}
