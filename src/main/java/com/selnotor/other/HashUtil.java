/*
 * Returns the 16-byte MD5 digest of the given bytes, using a new MessageDigest on each call.
 */
package com.selnotor.other;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要：MD5
 */
public class HashUtil {

	public static byte[] hash(byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5").digest(data);
	}
}
