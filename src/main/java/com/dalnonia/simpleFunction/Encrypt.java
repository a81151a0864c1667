package com.dalnonia.simpleFunction;

import android.util.Base64;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Encrypt {
	private static final String DES_KEY = "flashmemo";

	/** 新的唯一id */
	public static String getUUId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * DES of the text, as Base64 that ends in a newline; the caller cuts the newline off.
	 */
	public static String encryptDES(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DES_KEY.getBytes("UTF-8"))));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
	}

	/** 由序列号得到固定的设备id */
	public static String uuidPlus(String serial) {
		return UUID.nameUUIDFromBytes(String.valueOf(serial).getBytes()).toString();
	}
}
