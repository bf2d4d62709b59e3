/*
 * Boots the app on Robolectric against a freshly started local ApiServer. It prints the visible
 * text of the welcome screen and of the screen the welcome screen opens next, and clicks the login
 * button if that screen has one. It runs as a JUnit test only to get the Robolectric runtime and
 * asserts nothing.
 */
package com.selrito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiServer;

import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.login.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the launcher activity on Robolectric, the host here, against the stand-in server,
 * and prints each screen it reaches. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(0);
		// Both URLs are set before any activity is built, so every request of this run goes to the
		// port just bound.
		ApiURL.DomainUrl = "http://127.0.0.1:" + server.getPort();
		ApiURL.baseUrl = ApiURL.DomainUrl + "/api.php";
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		print(welcome);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// The next screen is built from its intent by class name, since Robolectric only records
		// the start request.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		print(screen);
		View login = screen.findViewById(R.id.Buttonlogin);
		// findViewById gives null when the screen has no such view, so other screens are only
		// printed.
		if (login != null) {
			login.performClick();
			System.out.println("登录 -> " + ShadowToast.getTextOfLatestToast());
		}
		server.stop();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden or gone view is skipped together with all its children, so only what a user
		// could see is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
