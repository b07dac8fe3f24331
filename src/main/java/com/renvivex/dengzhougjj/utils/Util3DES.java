/*
 * Encrypts a string with DESede in ECB mode with PKCS5 padding and returns it as Base64 without
 * line breaks.
 */
package com.renvivex.dengzhougjj.utils;

import android.util.Base64;

import com.renvivex.dengzhougjj.Constants;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES（ECB）参数加密
 */
public class Util3DES {

	/** 密钥字节依次填入 24 字节的 3DES 密钥，不足补 0 */
	public static String encryptThreeDESECB(String src) throws Exception {
		// Bytes past the 24th are dropped, so only the first 24 UTF-8 bytes of the key affect the
		// result.
		byte[] key = Arrays.copyOf(Constants.DESECB_KEY.getBytes("UTF-8"), 24);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec(key)));
		// Input is encoded as UTF-8 before encryption, and the output is a single line.
		return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")),
				Base64.NO_WRAP);
	}
}
