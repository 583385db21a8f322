package com.norribex.ictt.blue;

/**
 * Hex helpers for the meter frames: two hex digits a byte, with no separators.
 */
public class BleUtil {

	public static String dec_hex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format("%02X", b & 0xFF));
		}
		return builder.toString();
	}

	/**
	 * The reverse of dec_hex: "0A1B" gives {0x0A, 0x1B}.
	 */
	public static byte[] hex_dec(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
