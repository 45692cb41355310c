package com.quamera.bookstore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Launcher;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunLandsOnMainPageWithRegisterAndLogin() throws Exception {
		WebService.start();
		WebService.reset();
		Activity screen = Launcher.start(Act_SplashScreen.class);
		assertEquals(Act_MainPage.class, screen.getClass());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.main_page_btnRegister).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.main_page_btnLogin).getVisibility());
	}
}
