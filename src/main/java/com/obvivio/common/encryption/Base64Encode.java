package com.obvivio.common.encryption;

import java.util.Base64;

/**
 * Base64 encoding of bytes (no line breaks); decoding ignores line breaks.
 */
public class Base64Encode {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
