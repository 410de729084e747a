package com.aldaRel.ipc.activity;

import com.aldaRel.ipc.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

	@Test
	public void logInOpensTheMainScreen() throws Exception {
		registerAccount("ann@example.com", "secret123");
		logIn("ann@example.com", "secret123");
	}
}
