/*
 * Checks that AESCoder round-trips mixed Chinese and ASCII text and gives each word one fixed
 * cipher text, distinct from other words.
 */
package com.fsc.tmse.word.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AESCoderTest {
	@Test
	public void encryptsTheSameWordToTheSameTextAndBack() {
		String text=AESCoder.encrypt("数字货币 coin");
		assertEquals("数字货币 coin", AESCoder.decrypt(text));
		assertEquals(text, AESCoder.encrypt("数字货币 coin"));
		assertNotEquals(text, AESCoder.encrypt("数字货币"));
	}
}
