package com.aldaRel.ipc.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldaRel.ipc.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternMatchUtilTest extends AppTest {

	@Test
	public void emailAddressesNeedANameOneAtAndADottedDomain() {
		for (String good : new String[] { "ann@example.com", "a.b+c@mail.example.co.uk", "X_Y%z-1@ex-ample.io" }) {
			assertTrue(good, PatternMatchUtil.isEmailAddress(good));
		}
		for (String bad : new String[] { null, "", "ann", "ann@example", "@example.com", "ann@@example.com",
				"ann smith@example.com", "ann@example.c", "ann@.com", "ann@example.com " }) {
			assertFalse(bad, PatternMatchUtil.isEmailAddress(bad));
		}
	}

	@Test
	public void passwordsNeedALetterAndADigitInVisibleAscii() {
		for (String good : new String[] { "secret123", "1a", "P@ss-w0rd!" }) {
			assertTrue(good, PatternMatchUtil.isPassword(good));
		}
		for (String bad : new String[] { null, "", "secretsecret", "12345678", "secret 123", "secret123\u00e9" }) {
			assertFalse(bad, PatternMatchUtil.isPassword(bad));
		}
	}
}
