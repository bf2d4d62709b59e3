/*
 * Checks the first start without a saved password: the welcome screen leads to LoginActivity, and
 * pressing login with the student-number field empty is refused with a toast.
 */
package com.selrito;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selrito.ekaoren.login.LoginActivity;
import com.selrito.ekaoren.login.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends Harness {

	@Test
	public void withoutSavedPasswordTheWelcomeScreenLeadsToLogin() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// idleFor moves the main looper's clock three seconds ahead, running the welcome screen's
		// delayed step without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = start(LoginActivity.class, next);
		login.findViewById(R.id.Buttonlogin).performClick();
		assertEquals("请输入学号", ShadowToast.getTextOfLatestToast());
	}
}
