/*
 * Computes the MD5 digest of a string's bytes, either as the raw 16 bytes or as a hex string
 * through ByteUtil. Errors are logged through the shared default logger instead of being thrown.
 */
package com.jalvetra.util;

import com.jalvetra.log.ILogger;
import com.jalvetra.log.UnsLoggerHelper;

import java.security.MessageDigest;

public class MD5 {
	private static ILogger logger = UnsLoggerHelper.getDefaultLogger();
	
	public static byte[] MD5Encode(String origin) {
		byte[] res = null;
		try{
			String input = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on it.
			res = md.digest(input.getBytes());
			ByteUtil.byteArrayToHexString(md.digest(input.getBytes()));
		}catch(Exception e){
			logger.e(e);
		}
		return res;
	}
	
	public static String MD52String(String origin) {
		String resultString = null;

		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			resultString = ByteUtil.byteArrayToHexString(md
					.digest(resultString.getBytes()));

		} catch (Exception e) {
			logger.e(e);
		}

		return resultString;
	}
	
	
}
