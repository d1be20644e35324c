/*
 * Checks AlarmInfo.toBytes and AlarmInfo.parse against a hand-packed 40-bit value. It also gives
 * other tests an alarm builder that uses a fixed date.
 */
package com.midaza.ring.data.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midaza.abc.utils.DateUtils;

import org.junit.Test;

/** The 5-byte alarm the ring keeps: 6 year, 4 month, 5 day, 5 hour, 6 minute, 3 id, 4 reserve, 7 days. */
public class AlarmInfoTest {

	/**
	 * Builds an alarm with the fixed date; the reserve field is not set here.
	 */
	public static AlarmInfo alarm(int id, int hour, int minute, int dayFlags) {
		AlarmInfo info = new AlarmInfo();
		info.setId(id);
		info.setDate(DateUtils.ymd2long(2026, 12, 31));
		info.setHour(hour);
		info.setMinute(minute);
		info.setDayFlags(dayFlags);
		return info;
	}

	@Test
	public void alarmPacksIntoFiveBytesAndParsesBack() {
		AlarmInfo info = alarm(5, 23, 59, 0x55);
		info.setReserve(9);
		// 011010 1100 11111 10111 111011 101 1001 1010101
		byte[] bytes = {0x6B, 0x3F, 0x7E, (byte) 0xEC, (byte) 0xD5};
		// Tracing the bit groups: hour 23 is 10111, minute 59 is 111011, id 5 is 101, reserve 9 is
		// 1001 and day flags 0x55 is 1010101.
		assertArrayEquals(bytes, info.toBytes());

		AlarmInfo back = AlarmInfo.parse(bytes);
		assertEquals(5, back.getId());
		assertEquals(9, back.getReserve());
		assertTrue(info.equalsValue(back));

		// From 2032 on the first byte's top bit is set: the year must not come back negative.
		info.setDate(DateUtils.ymd2long(2032, 1, 2));
		assertTrue(info.equalsValue(AlarmInfo.parse(info.toBytes())));
	}
}
