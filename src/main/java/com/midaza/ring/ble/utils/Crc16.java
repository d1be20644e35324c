/*
 * Computes a 16-bit CRC bit by bit, one input byte at a time.
 */
package com.midaza.ring.ble.utils;

public class Crc16 {

	/**
	 * CRC-16/CCITT: polynomial 0x1021, most significant bit first, starting from seed, no final
	 * xor. Seed 0 over "123456789" gives 0x31C3.
	 */
	public static short computeCrc16(short seed, byte[] data) {
		// Masking undoes sign extension of the short seed; the result is cast back to short, so
		// callers needing 0 to 65535 must mask again. Empty data returns the seed.
		int crc = seed & 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
			}
		}
		return (short) crc;
	}
}
