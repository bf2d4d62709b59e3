/*
 * Base class for the Robolectric tests. Before each test it starts a local ApiServer on a free
 * port, points ApiURL at it, and clears static app state through reflection and setters so nothing
 * carries over; after each test it stops the server. Tests drive the app with the polling helpers
 * here, which run the main looper until a condition holds. The ApiURL fields are static and
 * shared, so a test's changes last only until the next setup rewrites them.
 */
package com.selrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import apistub.ApiServer;

import com.sun.net.httpserver.HttpServer;

import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.data.GetDatafromServer;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.FileUtil;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.http.MD5Coder;
import com.selrito.ekaoren.keystore.KeyStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;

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
		// Port 0 lets the system pick a free port, so tests don't clash with anything already
		// listening.
		server = ApiServer.start(0);
		ApiURL.DomainUrl = "http://127.0.0.1:" + server.getPort();
		ApiURL.baseUrl = ApiURL.DomainUrl + "/api.php";
		Field instance = DatabaseManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Nulling the static field means no DatabaseManager from an earlier test is reused through
		// getInstance.
		instance.set(null, null);
		Field pending = HttpUtil.class.getDeclaredField("pending"); // answers a test left unread
		pending.setAccessible(true);
		pending.set(null, 0);
		DatabaseManager.setNoticeMessage(new ArrayList<com.selrito.ekaoren.bean.Message>());
		DatabaseManager.setActivityMessage(new ArrayList<com.selrito.ekaoren.bean.Message>());
		// Otherwise a callback left by an earlier test would still receive answers meant for this
		// one.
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
			// Idling first runs queued main-thread work, including results that background threads
			// posted since the last pass, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				// The sleep gives background HTTP threads time to finish. The wall-clock deadline,
				// not the looper clock, bounds the whole wait.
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
		// The array lets the lambda hand out what it found; getNextStartedActivity consumes the
		// intent, so it must not be read twice.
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
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		GetDatafromServer.getAllDataFromServer(RuntimeEnvironment.getApplication());
		// Courses with id 100 or more are not required to have chapters.
		waitUntil(() -> db.HaveGotAllDataFromServer()
				&& db.getCourseData().stream().allMatch(c -> c.getId() >= 100 || !c.getChapterList().isEmpty()));
		return db;
	}

	/** Picture paths for recycledRowKeepsItsOwnPicture: LATE is 20 px wide and held back, NOW 40 px. */
	protected static final String LATE = "/late.png", NOW = "/now.png";

	private static int width(Drawable picture) {
		// Gives -1 for anything that is not a bitmap, so a missing picture never equals an
		// expected width.
		return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap().getWidth() : -1;
	}

	/**
	 * Binds a row to the item at late, whose picture the server holds back, then the recycled row to
	 * the item at now, and lets the late picture come after the row shows its own: it must stay.
	 */
	protected static void recycledRowKeepsItsOwnPicture(BaseAdapter adapter, int late, int now,
			Function<View, Drawable> picture) throws Exception {
		// Holds the LATE answer until NOW has been shown, so LATE surely arrives second.
		CountDownLatch release = new CountDownLatch(1);
		HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pictures.createContext("/", exchange -> {
			boolean held = exchange.getRequestURI().getPath().equals(LATE);
			try {
				if (held)
					release.await();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// Widths 20 and 40 let the test tell the two pictures apart once decoded.
				ImageIO.write(new BufferedImage(held ? 20 : 40, 1, BufferedImage.TYPE_INT_RGB), "png", png);
				exchange.sendResponseHeaders(200, png.size());
				exchange.getResponseBody().write(png.toByteArray());
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		// A cached pool lets the NOW request be served while the LATE handler is blocked on the
		// latch; on one thread it would stall.
		pictures.setExecutor(Executors.newCachedThreadPool());
		pictures.start();
		try {
			// The cache name below is built from DomainUrl plus the path, so the adapter's picture
			// requests come here.
			ApiURL.DomainUrl = "http://127.0.0.1:" + pictures.getAddress().getPort();
			ListView parent = new ListView(RuntimeEnvironment.getApplication());
			// Binding late and then passing the same row view for now is what a ListView does when
			// it recycles a row.
			View row = adapter.getView(late, null, parent);
			adapter.getView(now, row, parent);
			waitUntil(() -> width(picture.apply(row)) == 40);
			release.countDown();
			// The cache file is named by the MD5 of the full picture URL; once it exists the late
			// download has completed.
			File lateCopy = new File(FileUtil.getCachePath(parent.getContext()), MD5Coder.md5(ApiURL.DomainUrl + LATE));
			waitUntil(lateCopy::exists);
			Thread.sleep(200); // the late picture is handed on just after its copy is written
			shadowOf(Looper.getMainLooper()).idle();
			// Still 40 wide: the late picture did not replace the recycled row's own.
			assertEquals(40, width(picture.apply(row)));
		} finally {
			pictures.stop(0);
		}
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup runs create, start and resume and makes the activity visible, so its views can be
		// clicked.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}
}
