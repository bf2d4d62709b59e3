package com.selrito;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import apistub.ApiServer;

import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.data.GetDatafromServer;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.MD5Coder;
import com.selrito.ekaoren.keystore.KeyStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh stand-in server on 127.0.0.1 and a fresh app state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	protected static final String DEMO_ACCOUNT = "20150001";
	protected static final String DEMO_PASSWORD = "123456";

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		ApiURL.DomainUrl = "http://127.0.0.1:" + server.getPort();
		ApiURL.baseUrl = ApiURL.DomainUrl + "/api.php";
		Field instance = DatabaseManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DatabaseManager.setNoticeMessage(new ArrayList<com.selrito.ekaoren.bean.Message>());
		DatabaseManager.setActivityMessage(new ArrayList<com.selrito.ekaoren.bean.Message>());
		GetDatafromServer.setDataInitCallBack(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected static Intent waitForNextActivity() {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Stores the demo user as LoginActivity does after a right password. */
	protected void saveDemoLogin(int uid) {
		android.content.Context context = RuntimeEnvironment.getApplication();
		KeyStore.setUID(context, uid);
		KeyStore.setAccount(context, DEMO_ACCOUNT);
		KeyStore.setPWD(context, MD5Coder.md5(DEMO_PASSWORD));
		KeyStore.setSAVEPWD(context, "yes");
		KeyStore.setIsLogin(context, "true");
	}

	/**
	 * Loads everything as LaunchingActivity does, for the logged-in user, until the chapters of
	 * every ordered course are in too (each answer calls the one shared DataInitCallBack).
	 */
	protected DatabaseManager loadAllData() {
		DatabaseManager db = DatabaseManager.getDBConstants(RuntimeEnvironment.getApplication());
		GetDatafromServer.getAllDataFromServer(RuntimeEnvironment.getApplication());
		waitUntil(() -> db.HaveGotAllDataFromServer()
				&& db.getCourseData().stream().allMatch(c -> c.getId() >= 100 || !c.getChapterList().isEmpty()));
		return db;
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}
}
