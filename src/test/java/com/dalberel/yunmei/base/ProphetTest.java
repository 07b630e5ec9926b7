package com.dalberel.yunmei.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProphetTest {

	@Test
	public void emptyIsNullOrNoCharacters() {
		assertTrue(Prophet.checkIsEmpty(null));
		assertTrue(Prophet.checkIsEmpty(""));
		assertFalse(Prophet.checkIsEmpty(" "));
	}

	@Test
	public void legalNeedsTextWithoutMarkupOrQuotes() {
		assertTrue(Prophet.checkIsLegal("张三"));
		assertTrue(Prophet.checkIsLegal("12.50"));
		assertTrue(Prophet.checkIsLegal("2024-01-01 10:00"));
		assertTrue(Prophet.checkIsLegal("第一行\n第二行，好评！"));
		assertFalse(Prophet.checkIsLegal(null));
		assertFalse(Prophet.checkIsLegal(""));
		assertFalse(Prophet.checkIsLegal("   "));
		assertFalse(Prophet.checkIsLegal("<script>"));
		assertFalse(Prophet.checkIsLegal("a'b"));
		assertFalse(Prophet.checkIsLegal("a\"b"));
		assertFalse(Prophet.checkIsLegal("a\\b"));
		assertFalse(Prophet.checkIsLegal("a\u0000b"));
	}

	@Test
	public void sizeTakesMaxBeforeMin() {
		assertTrue(Prophet.checkSize("123456", 6, 6));
		assertFalse(Prophet.checkSize("12345", 6, 6));
		assertFalse(Prophet.checkSize("1234567", 6, 6));
		assertTrue(Prophet.checkSize("", 20, 0));
		assertTrue(Prophet.checkSize("a", 20, 1));
		assertFalse(Prophet.checkSize("", 20, 1));
		assertFalse(Prophet.checkSize(null, 20, 0));
	}

	@Test
	public void mobileIsElevenDigitsStartingWith13To19() {
		assertTrue(Prophet.isMobile("13800138000"));
		assertTrue(Prophet.isMobile("19912345678"));
		assertFalse(Prophet.isMobile("12800138000"));
		assertFalse(Prophet.isMobile("1380013800"));
		assertFalse(Prophet.isMobile("138001380001"));
		assertFalse(Prophet.isMobile("1380013800a"));
		assertFalse(Prophet.isMobile(null));
	}

	@Test
	public void numbersArePositiveIntsAndOrZeroAddsZero() {
		assertTrue(Prophet.isNum("1"));
		assertTrue(Prophet.isNum("2147483647"));
		assertFalse(Prophet.isNum("2147483648"));
		assertFalse(Prophet.isNum("99999999999"));
		assertFalse(Prophet.isNum("0"));
		assertFalse(Prophet.isNum("01"));
		assertFalse(Prophet.isNum("-1"));
		assertFalse(Prophet.isNum("1.5"));
		assertFalse(Prophet.isNum(""));
		assertFalse(Prophet.isNum(null));
		assertTrue(Prophet.isNumOrZero("0"));
		assertTrue(Prophet.isNumOrZero("15"));
		assertFalse(Prophet.isNumOrZero("-1"));
		assertFalse(Prophet.isNumOrZero(""));
	}

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Prophet.md5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Prophet.md5(""));
		assertEquals(Prophet.md5("密码"), Prophet.md5("密码").toLowerCase());
		assertEquals(32, Prophet.md5("密码").length());
	}
}
