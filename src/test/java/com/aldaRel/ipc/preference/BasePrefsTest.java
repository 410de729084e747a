package com.aldaRel.ipc.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldaRel.ipc.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePrefsTest extends AppTest {

	@Test
	public void missingOrRemovedValuesReadEmptyAndFalse() {
		GlobalPrefs global = GlobalPrefs.getPreferences(app);
		SettingsPrefs settings = SettingsPrefs.getPreferences(app);
		assertEquals("", global.getHistoryAccountName());
		assertEquals("", global.getLastLoginAccountName());
		assertEquals("", global.getAccountPwd("ann@example.com"));
		assertEquals("", global.getPassCode());
		assertFalse(global.getLoginShowIntro());
		assertFalse(global.getProgramBack());
		assertFalse(settings.isAutoLogin());

		global.putAccountPwd("ann@example.com", "secret123");
		settings.setAutoLogin(true);
		global.removeCachedPrefs();
		assertEquals("secret123", new GlobalPrefs(app).getAccountPwd("ann@example.com"));
		assertTrue(settings.isAutoLogin());

		global.removeAccountPwd("ann@example.com");
		settings.setAutoLogin(null);
		assertEquals("", global.getAccountPwd("ann@example.com"));
		assertFalse(settings.isAutoLogin());
	}
}
