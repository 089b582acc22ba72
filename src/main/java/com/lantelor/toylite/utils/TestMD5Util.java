/*
 * Hashes a file by streaming it through MessageDigest in 8 KB blocks, so a large file is never
 * held whole in memory.
 */
package com.lantelor.toylite.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TestMD5Util {

	/**
	 * MD5 of the file's bytes as 32 lower-case hex digits.
	 */
	public static String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				md5.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md5.digest()) {
			// Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it; e.g. byte
			// -1 becomes "ff" and 10 becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
