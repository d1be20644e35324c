/*
 * Checks Crc16.computeCrc16 against a fixed check value and checks that its seed carries the
 * running state.
 */
package com.midaza.ring.ble.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class Crc16Test {

	@Test
	public void checkValueAndSeedCarriesOn() {
		byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
		assertEquals((short) 0x31C3, Crc16.computeCrc16((short) 0, data));
		// Seeding with the first part's CRC must match a single pass over all nine bytes.
		short head = Crc16.computeCrc16((short) 0, "1234".getBytes(StandardCharsets.US_ASCII));
		assertEquals((short) 0x31C3, Crc16.computeCrc16(head, "56789".getBytes(StandardCharsets.US_ASCII)));
	}
}
