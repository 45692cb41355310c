/*
 * Starts the web service, then prints the screen the splash routes to.
 */
package host;

import android.app.Activity;

import com.quamera.bookstore.Act_SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/**
 * Stand-in for starting the app on a device: the README's start command runs this. It launches
 * the splash screen, lets it route on, and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		WebService.start();
		Activity screen = Launcher.start(Act_SplashScreen.class);
		System.out.println(Launcher.describe(screen));
	}
}
