/*
 * Pins the two Constant phone helpers. FixPhoneNumber prepends 0 to the ten-digit number but
 * leaves a zero-led, a seven-digit or an empty one alone, and phoneNumberMask formats only
 * eleven-character input, returning others unchanged.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;

import net.tellerex.hastane.model.Constant;

import org.junit.Test;

public class PhoneNumberTest {

	@Test
	public void onlyLongNumbersWithoutALeadingZeroGetOne() {
		assertEquals("05321234567", Constant.FixPhoneNumber("5321234567"));
		assertEquals("03123051000", Constant.FixPhoneNumber("03123051000"));
		assertEquals("1234567", Constant.FixPhoneNumber("1234567"));
		assertEquals("", Constant.FixPhoneNumber(""));
	}

	@Test
	public void onlyElevenCharactersAreMasked() {
		assertEquals("0 (532) 123 45 67", Constant.phoneNumberMask("05321234567"));
		assertEquals("5321234567", Constant.phoneNumberMask("5321234567"));
		assertEquals("", Constant.phoneNumberMask(""));
	}
}
