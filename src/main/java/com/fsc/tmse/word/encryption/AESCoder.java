package com.fsc.tmse.word.encryption;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores word names encrypted: AES with the class's fixed 128-bit key and UTF-8 text, the cipher
 * text in Base64. ECB mode gives the same text for the same word, which lookups compare in SQL.
 */
public class AESCoder {
	private static final SecretKeySpec key = new SecretKeySpec("pelviVo.DB_word!".getBytes(), "AES");

	public static String encrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(content)), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
