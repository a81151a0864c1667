/*
 * Hashes the UTF-8 bytes with MD5; "%032x" on the positive BigInteger puts back leading zero
 * digits.
 */
package com.dalnonia.flashmemo.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
	/** 32 位小写十六进制的 MD5 */
	public static String GetMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
