/*
 * Encodes bytes as one-line Base64; NO_WRAP drops the platform's line breaks.
 */
package com.rensara.tool.iap.util;

/**
 * Base64 of the developer payload, handed on to the platform's encoder.
 */
public class Base64 {
	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
