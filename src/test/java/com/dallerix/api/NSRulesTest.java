package com.dallerix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.cocos2dx.cpp.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NSRulesTest {

	@Test
	public void keysArePickedUpToTheirSeparator() {
		String strLine = "A=1;;;B=two;;;C=TRUE;;;D=x;;;E=5";
		assertEquals("two", NSParseKeyValue.pickupStringValue(strLine, "B=", ";;;"));
		// E is the last pair and has no trailing separator, so it is not found.
		assertNull(NSParseKeyValue.pickupStringValue(strLine, "E=", ";;;"));
		assertNull(NSParseKeyValue.pickupStringValue(strLine, "F=", ";;;"));
		assertEquals("dflt", NSParseKeyValue.pickupStringValue(strLine, "F=", ";;;", "dflt"));
		assertEquals(1, NSParseKeyValue.pickupIntValue(strLine, "A=", ";;;", 9));
		assertEquals("not a number", 9, NSParseKeyValue.pickupIntValue(strLine, "D=", ";;;", 9));
		assertTrue(NSParseKeyValue.pickupBooleanValue(strLine, "C=", ";;;", false));
		// Any value other than TRUE reads as false, not as the default.
		assertFalse(NSParseKeyValue.pickupBooleanValue(strLine, "D=", ";;;", true));
		// E is not found, so the default true comes back.
		assertTrue(NSParseKeyValue.pickupBooleanValue(strLine, "E=", ";;;", true));
	}

	@Test
	public void keyValueLinesMatchTheirKeyOnly() {
		// Keys match without regard to case, and spaces around the key and value are trimmed.
		assertEquals("v", NSParseKeyValue.parseStringKeyValue(" Key = v ", "key"));
		assertNull(NSParseKeyValue.parseStringKeyValue("Other=v", "Key"));
		// A line without "=" gives null.
		assertNull(NSParseKeyValue.parseStringKeyValue("Key", "Key"));
	}

	@Test
	public void numbersAreGroupedAndChecked() {
		// Digits are grouped by four from the right: 123456789 becomes 1,2345,6789. Four digits or
		// fewer stay ungrouped.
		assertEquals("1,2345,6789", NSMisc.digitToFormatString(123456789L));
		assertEquals("-12,3456", NSMisc.digitToFormatString(-123456L));
		assertEquals("1234", NSMisc.digitToFormatString(1234L));
		assertEquals("12,3456", NSMisc.digitToFormatString("123456"));
		// The Ansi variants group by three.
		assertEquals("1,234,567", NSMisc.digitToAnsiFormatStringWithThousand(1234567L));
		assertEquals("-123,456", NSMisc.digitToAnsiFormatString(-123456L, 3));
		assertEquals("999", NSMisc.digitToAnsiFormatString(999L, 3));
		// Surrounding spaces and leading zeros pass. A blank string does not.
		assertTrue(NSMisc.checkNumber(" 0123 "));
		assertFalse(NSMisc.checkNumber("12a"));
		assertFalse(NSMisc.checkNumber(" "));
	}

	@Test
	public void aFileNameIsTheTextBetweenTheLastSlashAndTheLastDot() {
		// The dot in v1.2 belongs to the directory. A last segment without a dot gives null.
		assertEquals("game", NSFileSystem.getFileName("/sdcard/v1.2/game.apk"));
		assertNull(NSFileSystem.getFileName("/sdcard/v1.2/readme"));
	}

	@Test
	public void theSixDigitTimeKeepsSixDigitsInTheMidnightHour() {
		TimeZone oZone = TimeZone.getDefault();
		int nHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Shifts the default zone so the local hour is 0 now. For example, at 15 UTC, 24 - 15
		// gives GMT+9.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", nHour < 12 ? -nHour : 24 - nHour)));
		try {
			String strTime = NSMisc.getTimeString(true);
			// Still six characters with hour 00, so leading zeros are kept.
			assertEquals(strTime, 6, strTime.length());
			assertTrue(strTime, strTime.startsWith("00"));
		} finally {
			TimeZone.setDefault(oZone);
		}
	}

	@Test
	public void aPostIsAnsweredWithTheReply() throws Exception {
		TestSupport.serve(Map.of("Post/reply", "a=1"));
		try {
			// The reply comes back with a trailing newline.
			assertEquals("a=1\n", NSNetwork.getUrlPostResponse("http://localhost:8118/Post/reply", "b=2"));
		} finally {
			TestSupport.stopServer();
		}
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-hdpi")
	public void theScreenSizeIsInPixels() {
		Application app = RuntimeEnvironment.getApplication();
		// 800x480 dp at hdpi, 1.5 pixels per dp, is 1200x720 pixels.
		assertEquals(1200, NSPhone.getPhoneScreenWidth(app));
		assertEquals(720, NSPhone.getPhoneScreenHeight(app));
	}
}
