/*
 * Checks that Time.getCurrTime packs local time into one big-endian int: year minus 2000 in the
 * top 6 bits, then month 1-12 (4 bits), day (5), hour (5), minute (6) and second (6).
 */
package com.midaza.ring.ble.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Calendar;

public class TimeTest {

	@Test
	public void packsLocalTimeMostSignificantFirst() {
		Calendar cal;
		byte[] bytes;
		// Repeats until the second hasn't changed across the call, so cal and the packed bytes
		// describe the same moment.
		do {
			cal = Calendar.getInstance();
			bytes = Time.getCurrTime();
		} while (cal.get(Calendar.SECOND) != Calendar.getInstance().get(Calendar.SECOND));
		int bits = ByteBuffer.wrap(bytes).getInt();
		assertEquals(cal.get(Calendar.YEAR) - 2000, bits >>> 26);
		assertEquals(cal.get(Calendar.MONTH) + 1, bits >>> 22 & 0xF);
		assertEquals(cal.get(Calendar.DAY_OF_MONTH), bits >>> 17 & 0x1F);
		assertEquals(cal.get(Calendar.HOUR_OF_DAY), bits >>> 12 & 0x1F);
		assertEquals(cal.get(Calendar.MINUTE), bits >>> 6 & 0x3F);
		assertEquals(cal.get(Calendar.SECOND), bits & 0x3F);
	}
}
