/*
 * Encrypts a request body with AES in ECB mode with PKCS5 padding, keyed by HashUtil.hash of the
 * app key's UTF-8 bytes; no IV is used.
 */
package com.selnotor.other;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求体加密：AES（128 位），密钥是应用 key 的 MD5，服务器凭同一个 key 解密
 */
public class CipherUtil {

	public static byte[] encrypt(byte[] data) throws Exception {
		// String.valueOf turns a null app key into the text "null" instead of throwing.
		byte[] key = HashUtil.hash(String.valueOf(PlatformDataHub.sAppKey).getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
