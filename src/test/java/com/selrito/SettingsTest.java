/*
 * Drives the settings, user-info, password, feedback and update screens under Robolectric against
 * the HTTP server held in server. Each test checks what the screen shows and what KeyStore and the
 * server end up holding. The login helper posts the login form through HttpUtil itself and waits
 * for a callback to fill its one-slot array. A test can then read the server's copy of the
 * account, or use a finished login as a point by which earlier requests are taken to be answered.
 * Tests change server.version, server.isUpdate and, last of all, ApiURL.baseUrl in place.
 */
package com.selrito;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.selrito.ekaoren.bean.Message;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.FileUtil;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.http.MD5Coder;
import com.selrito.ekaoren.keystore.KeyStore;
import com.selrito.ekaoren.update.DownLoadAppService;
import com.selrito.ekaoren.update.UpdateManager;
import com.selrito.ekaoren.user.ModifyPwdActivity;
import com.selrito.ekaoren.user.UserActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends Harness {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs the demo account in on the stand-in server through HttpUtil; the reply as JSON. */
	private JSONObject login(String password) throws Exception {
		Map<String, String> form = new HashMap<>();
		form.put("action", "login");
		form.put("account", DEMO_ACCOUNT);
		// The password goes out as its MD5 hex, the form the app also keeps in KeyStore (see
		// passwordChangeReachesServerAndKeyStore).
		form.put("passwd", MD5Coder.md5(password));
		// One slot, because the anonymous callback may only reach effectively final locals; null
		// means no reply yet, which is what waitUntil polls for.
		String[] body = new String[1];
		HttpUtil.httpByPost(app, ApiURL.baseUrl, form, new HttpUtil.Callback() {
			public void onSuccess(String b) { body[0] = b; }
			// A transport failure becomes status -1, apart from the server's 1 (accepted) and 0
			// (refused); its JSON has no data, so getJSONObject("data") on it throws.
			public void onFailure(String m) { body[0] = "{\"status\":\"-1\"}"; }
		});
		waitUntil(() -> body[0] != null);
		return new JSONObject(body[0]);
	}

	private String loginStatus(String password) throws Exception {
		return login(password).getString("status");
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void settingsRowsOpenScreensAndTheSwitchStopsNoticeLoading() throws Exception {
		saveDemoLogin(1);
		loadAllData();
		MainActivity main = start(MainActivity.class, null);
		// Three notices load while the switch is on, so the empty notice list checked later shows
		// that the switch stopped the loading.
		waitUntil(() -> DatabaseManager.getNoticeMessage().size() == 3);
		main.findViewById(R.id.setting_btn).performClick();
		SettingsActivity settings = start(SettingsActivity.class, waitForNextActivity());
		settings.findViewById(R.id.setting_list_userinfo).performClick();
		assertEquals(UserActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.setting_list_modifypwd).performClick();
		assertEquals(ModifyPwdActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		CompoundButton receive = settings.findViewById(R.id.setting_list_receivemsg);
		assertTrue(receive.isChecked());
		receive.performClick();
		assertFalse(KeyStore.getIsReceiveMsg(app));
		// a new settings screen shows the stored state
		assertFalse(((CompoundButton) start(SettingsActivity.class, null).findViewById(R.id.setting_list_receivemsg)).isChecked());

		DatabaseManager.setNoticeMessage(new ArrayList<Message>());
		DatabaseManager.setActivityMessage(new ArrayList<Message>());
		start(MainActivity.class, null);
		waitUntil(() -> !DatabaseManager.getActivityMessage().isEmpty());
		login(DEMO_PASSWORD); // a later round trip: a notice request would have been answered too
		assertTrue(DatabaseManager.getNoticeMessage().isEmpty());
		receive.performClick();
		assertTrue(KeyStore.getIsReceiveMsg(app));
	}

	@Test
	public void userInfoIsShownCheckedAndSaved() throws Exception {
		saveDemoLogin(1);
		// The fields below must come from KeyStore as set here; the account field shows the
		// account of the saved login.
		KeyStore.setName(app, "张小明");
		KeyStore.setPhone(app, "13800000001");
		KeyStore.setEmail(app, "xiaoming@example.com");
		UserActivity user = start(UserActivity.class, null);
		assertEquals("张小明", ((EditText) user.findViewById(R.id.name)).getText().toString());
		assertEquals(DEMO_ACCOUNT, ((EditText) user.findViewById(R.id.account)).getText().toString());
		assertEquals("13800000001", ((EditText) user.findViewById(R.id.phone)).getText().toString());
		EditText email = user.findViewById(R.id.email);
		assertEquals("xiaoming@example.com", email.getText().toString());

		// An address with nothing after @ is refused: save sets an error on the field and leaves
		// the screen open.
		email.setText("xiaoming@");
		user.findViewById(R.id.right_text).performClick();
		assertEquals("邮箱号", email.getError().toString());
		assertFalse(user.isFinishing());

		email.setText("xm@example.org");
		type(user, R.id.phone, "13911112222");
		user.findViewById(R.id.right_text).performClick();
		waitForToast("提交成功!");
		assertTrue(user.isFinishing());
		assertEquals("xm@example.org", KeyStore.getEmail(app));
		assertEquals("13911112222", KeyStore.getPhone(app));
		// A fresh login returns the server's user record in data, so these checks prove the change
		// reached the server, not only KeyStore.
		JSONObject stored = login(DEMO_PASSWORD).getJSONObject("data");
		assertEquals("xm@example.org", stored.getString("email"));
		assertEquals("13911112222", stored.getString("phone"));
	}

	@Test
	public void passwordChangeReachesServerAndKeyStore() throws Exception {
		saveDemoLogin(1);
		ModifyPwdActivity pwd = start(ModifyPwdActivity.class, null);
		type(pwd, R.id.oldpasswd, DEMO_PASSWORD);
		type(pwd, R.id.passwd1, "abc999");
		type(pwd, R.id.passwd2, "abc999");
		pwd.findViewById(R.id.right_text).performClick();
		waitForToast("提交成功!");
		assertEquals(MD5Coder.md5("abc999"), KeyStore.getPWD(app));
		assertEquals("1", loginStatus("abc999"));
		assertEquals("0", loginStatus(DEMO_PASSWORD));
	}

	@Test
	public void passwordRulesStopTheChange() throws Exception {
		saveDemoLogin(1);
		ModifyPwdActivity pwd = start(ModifyPwdActivity.class, null);
		View save = pwd.findViewById(R.id.right_text);
		// Each row is old password, new, repeat and the expected toast: an empty old field, an old
		// password not matching KeyStore, and repeats that differ.
		String[][] cases = {
				{ "", "abc999", "abc999", "输入的密码不能为空!" },
				{ "111111", "abc999", "abc999", "原密码不正确" },
				{ DEMO_PASSWORD, "abc999", "abc998", "两次输入的密码不一致!" } };
		for (String[] c : cases) {
			type(pwd, R.id.oldpasswd, c[0]);
			type(pwd, R.id.passwd1, c[1]);
			type(pwd, R.id.passwd2, c[2]);
			save.performClick();
			// The toast is read straight after the click with no waiting, so each rule acts before
			// any server reply could arrive.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(MD5Coder.md5(DEMO_PASSWORD), KeyStore.getPWD(app));
		assertEquals("1", loginStatus(DEMO_PASSWORD));

		KeyStore.setPWD(app, MD5Coder.md5("111111")); // a password the server no longer takes
		// The old field now matches KeyStore, so the request goes out and the server refuses it;
		// passwd1 still holds abc999 from the last case, so only the repeat is set.
		type(pwd, R.id.oldpasswd, "111111");
		type(pwd, R.id.passwd2, "abc999");
		save.performClick();
		waitForToast("提交失败!");
		assertFalse(pwd.isFinishing());
		assertEquals(MD5Coder.md5("111111"), KeyStore.getPWD(app));
	}

	@Test
	public void feedbackReachesTheServer() {
		saveDemoLogin(1);
		FeedBackActivity feedback = start(FeedBackActivity.class, null);
		type(feedback, R.id.content, "题目解析太少了");
		feedback.findViewById(R.id.right_text).performClick();
		waitForToast("提交成功!");
		// One message, from uid 1 (the value given to saveDemoLogin above), with the typed text.
		assertEquals(1, server.feedback.size());
		assertEquals(1, server.feedback.get(0).uid());
		assertEquals("题目解析太少了", server.feedback.get(0).content());
	}

	@Test
	public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		saveDemoLogin(1);
		// getversioninfo now reports 1.1; MainActivity checks for updates on its own at start, so
		// the test only waits for the dialog.
		server.version = "1.1";
		loadAllData();
		start(MainActivity.class, null);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本提示", shadowOf(dialog).getTitle().toString());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals("升级", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadAppService.class.getName(), app.getPackageManager().resolveService(download, 0).serviceInfo.name);
		assertEquals(ApiURL.DomainUrl + "/download/app.apk", download.getStringExtra("url"));
		File apk = new File(FileUtil.getCachePath(app), FileUtil.getAppInfo(app)[0] + ".apk");
		// Robolectric does not run a started service by itself, so the test builds
		// DownLoadAppService from the captured intent and calls onStartCommand.
		Robolectric.buildService(DownLoadAppService.class, download).create().startCommand(0, 1);
		Intent install = waitForNextActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// updateFile() gives the same bytes for one version because its zip entry time is fixed,
		// so the file must match byte for byte.
		assertArrayEquals(server.updateFile(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void updateRulesAndErrors() throws Exception {
		saveDemoLogin(1);
		SettingsActivity activity = start(SettingsActivity.class, null);
		// No dialog is expected for the server's start version; the login after it gives the
		// check's reply time to arrive before asserting none.
		new UpdateManager().checkupdate(activity);
		login(DEMO_PASSWORD); // a later round trip
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		server.version = "2.0";
		new UpdateManager().checkupdate(activity);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(optional.isShowing());
		assertNull(shadowOf(app).getNextStartedService());

		// isUpdate 1 makes the update forced: no cancel button, and the dialog cannot be
		// cancelled.
		server.isUpdate = "1";
		new UpdateManager().checkupdate(activity);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());

		// a failed download installs nothing; an unreachable server says so
		Intent missing = new Intent("DownLoadAppService").putExtra("appname", "x")
				.putExtra("url", ApiURL.DomainUrl + "/download/none.apk");
		// The server answers 404 here, since the path is neither the version URL nor under
		// /uploads/; the service must stop itself without starting an installer or leaving an
		// x.apk.
		DownLoadAppService service = Robolectric.buildService(DownLoadAppService.class, missing).create().startCommand(0, 1).get();
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(FileUtil.getCachePath(app), "x.apk").exists());
		// Port 1 on the loopback address, where the test relies on nothing listening, so
		// checkupdate fails with a network error toast.
		ApiURL.baseUrl = "http://127.0.0.1:1/api.php";
		new UpdateManager().checkupdate(activity);
		waitForToast("网络错误!");
	}
}
