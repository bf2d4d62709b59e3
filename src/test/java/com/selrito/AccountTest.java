/*
 * Drives the welcome, login, register and find-password screens on Robolectric against the local
 * ApiServer that Harness starts. Each test fills in views and clicks them the way a user can. It
 * then waits for a toast or for the next started activity, and checks what KeyStore now holds.
 * Failure paths call unreachable, which points ApiURL.baseUrl at a closed loopback port. Steps
 * before that call in a test still reach the server, and steps after it see a network failure.
 */
package com.selrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.MD5Coder;
import com.selrito.ekaoren.keystore.KeyStore;
import com.selrito.ekaoren.login.FindPwdActivity;
import com.selrito.ekaoren.login.LaunchingActivity;
import com.selrito.ekaoren.login.LoginActivity;
import com.selrito.ekaoren.login.WelcomeActivity;
import com.selrito.ekaoren.register.RegisterActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Welcome, log in, register and find password against the stand-in server. */
public class AccountTest extends Harness {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Consumes the next started intent and fails unless it targets screen. The intent is returned
	 * so callers can build that screen from it, because Robolectric does not start requested
	 * activities by itself.
	 */
	private static Intent opened(Class<?> screen) {
		Intent next = waitForNextActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Reads without waiting, so it only proves nothing was started so far; it also consumes an
	 * intent if one was queued.
	 */
	private static void assertNothingStarted() {
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Points the app at a closed port on 127.0.0.1. */
	private static void unreachable() throws IOException {
		// Port 0 makes the system pick a free port. The socket is closed when the block ends, so
		// connections to that port are then refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ApiURL.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api.php";
		}
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Clicks as a user can: the view must be shown and enabled. */
	private static void click(Activity screen, int id) {
		// checkedPerformClick throws when the view is hidden or disabled, and returns false when
		// no click listener ran, so both cases fail here.
		assertTrue(shadowOf((android.view.View) screen.findViewById(id)).checkedPerformClick());
	}

	private static void startWelcome() {
		start(WelcomeActivity.class, null);
		// Advancing the main looper clock three seconds lets anything the welcome screen posted
		// with a delay up to that run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/**
	 * A fresh login screen each call, so it opens with whatever KeyStore holds at that moment.
	 */
	private void login(String account, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.editTextUserid, account);
		type(login, R.id.editTextPwd, password);
		click(login, R.id.Buttonlogin);
	}

	@Test
	public void welcomeLogsInWithTheSavedPassword() {
		// Saves uid 0, so reading 1 afterwards shows the welcome login stored the id the server
		// returned.
		saveDemoLogin(0);
		startWelcome();
		opened(LaunchingActivity.class);
		assertEquals(1, KeyStore.getUID(app));
		assertEquals("true", KeyStore.getIsLogin(app));
		assertEquals("张小明", KeyStore.getName(app));
	}

	@Test
	public void welcomeShowsARefusalOrAFailure() throws IOException {
		saveDemoLogin(1);
		// The saved hash now belongs to another password, so the server must refuse it.
		KeyStore.setPWD(app, MD5Coder.md5("654321"));
		startWelcome();
		waitForToast("账号或密码错误");
		opened(LoginActivity.class);
		assertEquals("false", KeyStore.getIsLogin(app));

		// Same path a second time: with the port closed it shows the network-failure toast and
		// still leads to the login screen.
		unreachable();
		startWelcome();
		waitForToast("网络连接失败");
		opened(LoginActivity.class);
	}

	@Test
	public void loginWithTheRightPasswordSavesTheUser() {
		login(DEMO_ACCOUNT, DEMO_PASSWORD);
		opened(LaunchingActivity.class);
		assertEquals(1, KeyStore.getUID(app));
		assertEquals(DEMO_ACCOUNT, KeyStore.getAccount(app));
		assertEquals(MD5Coder.md5(DEMO_PASSWORD), KeyStore.getPWD(app));
		assertEquals("yes", KeyStore.getSAVEPWD(app));
		assertEquals("true", KeyStore.getIsLogin(app));
		assertEquals("张小明", KeyStore.getName(app));

		KeyStore.setIsLogin(app, "false"); // back later: the saved password is filled in
		// No typing here, so the click relies on the screen filling in the saved account and
		// password.
		click(start(LoginActivity.class, null), R.id.Buttonlogin);
		opened(LaunchingActivity.class);
		// The hash is unchanged after logging in with the saved value, so it was not hashed a
		// second time.
		assertEquals(MD5Coder.md5(DEMO_PASSWORD), KeyStore.getPWD(app));
	}

	@Test
	public void loginRefusesAMissingOrWrongPasswordAndReportsAFailure() throws IOException {
		login(DEMO_ACCOUNT, "");
		// The empty password is rejected before any request, so the toast is read at once without
		// waiting.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(DEMO_ACCOUNT, "654321");
		waitForToast("账号或密码错误");
		unreachable();
		login(DEMO_ACCOUNT, DEMO_PASSWORD);
		waitForToast("网络连接失败");
		// None of the three attempts started a screen or saved a password or login flag.
		assertNothingStarted();
		assertEquals("", KeyStore.getPWD(app));
		assertEquals("", KeyStore.getIsLogin(app));
	}

	@Test
	public void registerCreatesAnAccountThatLogsInAfterwards() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.ButtonRegister);
		// Built from the intent the login screen requested, checked by opened.
		RegisterActivity register = start(RegisterActivity.class, opened(RegisterActivity.class));
		TextView number = register.findViewById(R.id.editTextNewUserid);
		// The number arrives asynchronously; the test expects 20150003 and, after registering, uid
		// 3.
		waitUntil(() -> "20150003".equals(number.getText().toString()));
		type(register, R.id.editTextRegPwd, "abc123");
		type(register, R.id.editTextConfirmPwd, "abc123");
		click(register, R.id.ButtonEnter);
		opened(LaunchingActivity.class);
		assertEquals(3, KeyStore.getUID(app));

		KeyStore.setIsLogin(app, "false");
		// Logging in with the new number and password shows the server kept the account.
		login("20150003", "abc123");
		opened(LaunchingActivity.class);
		assertEquals("20150003", KeyStore.getAccount(app));
	}

	@Test
	public void registerChecksThePasswordsAndReportsAFailure() throws IOException {
		RegisterActivity register = start(RegisterActivity.class, null);
		TextView number = register.findViewById(R.id.editTextNewUserid);
		// A non-empty number means the initial fetch finished, so later toasts come from the
		// clicks.
		waitUntil(() -> number.getText().length() > 0);
		type(register, R.id.editTextRegPwd, "abc12");
		type(register, R.id.editTextConfirmPwd, "abc12");
		click(register, R.id.ButtonEnter);
		// Five characters fall below the six-character minimum.
		assertEquals("请输入6位及以上的密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editTextRegPwd, "abc123");
		// Now six characters, but the confirmation still holds the five-character value.
		click(register, R.id.ButtonEnter);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertNothingStarted();

		unreachable();
		// Both fields match, so the click gets past the checks to the network and fails.
		type(register, R.id.editTextConfirmPwd, "abc123");
		click(register, R.id.ButtonEnter);
		waitForToast("网络连接失败");
		assertNothingStarted(); // not registered: no way in
		// Clears the latest toast so the next wait needs a new one rather than the one just shown.
		ShadowToast.reset();
		register = start(RegisterActivity.class, null);
		waitForToast("网络连接失败");
		// A register screen opened while the server is unreachable leaves the number empty.
		assertEquals("", ((TextView) register.findViewById(R.id.editTextNewUserid)).getText().toString());
	}

	@Test
	public void findPasswordSendsTheNumberAndCloses() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.ButtonForgetPwd);
		FindPwdActivity find = start(FindPwdActivity.class, opened(FindPwdActivity.class));
		type(find, R.id.account, DEMO_ACCOUNT);
		click(find, R.id.right_text);
		// The screen finishes itself after a successful send; waiting for that shows the request
		// returned.
		waitUntil(find::isFinishing);
		assertEquals("修改密码链接已经发送到你注册的邮箱里面了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findPasswordNeedsANumberAndReportsAFailure() throws IOException {
		FindPwdActivity find = start(FindPwdActivity.class, null);
		click(find, R.id.right_text);
		assertEquals("学号不能为空哦!", ShadowToast.getTextOfLatestToast());
		type(find, R.id.account, "20159999");
		click(find, R.id.right_text);
		waitForToast("账号不存在");
		type(find, R.id.account, DEMO_ACCOUNT);
		unreachable();
		click(find, R.id.right_text);
		// Unreachable server gives a different toast from an unknown number.
		waitForToast("获取服务器内容失败！");
		// After the failure the screen stays open and the send button is enabled, so the user can
		// retry.
		assertFalse(find.isFinishing());
		assertTrue(find.findViewById(R.id.right_text).isEnabled());
	}
}
