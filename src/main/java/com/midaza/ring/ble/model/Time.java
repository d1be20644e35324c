/*
 * Packs the current local time into 4 big-endian bytes.
 */
package com.midaza.ring.ble.model;

import java.util.Calendar;

public class Time {

	/**
	 * Local date and time in 4 bytes, most significant first: year - 2000 (6 bits), month (4),
	 * day (5), hour (5), minute (6), second (6).
	 */
	public static byte[] getCurrTime() {
		Calendar cal = Calendar.getInstance();
		int bits = (cal.get(Calendar.YEAR) - 2000) << 26
				| (cal.get(Calendar.MONTH) + 1) << 22
				| cal.get(Calendar.DAY_OF_MONTH) << 17
				| cal.get(Calendar.HOUR_OF_DAY) << 12
				| cal.get(Calendar.MINUTE) << 6
				| cal.get(Calendar.SECOND);
		// Only the low 8 bits of each shift survive the byte cast, so the sign of bits does not
		// matter; 13:05:09 fills the low 17 bits with 13<<12 | 5<<6 | 9 = 53577.
		return new byte[]{(byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits};
	}
}
