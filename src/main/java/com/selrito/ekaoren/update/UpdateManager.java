/*
 * Asks the server for version info by POST and, when the returned version string differs from the
 * element at index 1 of FileUtil.getAppInfo, shows a dialog that the back key cannot dismiss. The
 * dialog's upgrade button starts this app's service for the "DownLoadAppService" action, passing
 * the app name and a download URL. The server's is_update flag decides whether a cancel button is
 * added as well.
 */
package com.selrito.ekaoren.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.FileUtil;
import com.selrito.ekaoren.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新
 * 
 */
public class UpdateManager {

	public void checkupdate(final Context context) {
 
		Map<String, String> paramMap = new HashMap<String, String>();
		// The request carries the action name, the installed version string taken from index 1 of
		// getAppInfo, and type "2".
		paramMap.put("action", "getversioninfo");
		paramMap.put("version", FileUtil.getAppInfo(context)[1]);
		paramMap.put("type", "2");
		HttpUtil.httpByPost(context, ApiURL.baseUrl, paramMap,
				new HttpUtil.Callback() {
					@Override
					public void onSuccess(String response) {
						String is_update, url, version;

						if (response != null && !response.equals("")) {
							Gson gson = new Gson();
							Result result = gson.fromJson(response, Result.class);
							// Only status "1" leads on to the version check; any other status ends
							// here with no prompt and no message.
							if (result.getStatus().equals("1")) {
								JSONObject jsonObj;
								try {
									// The data part is written back to JSON with Gson and read
									// again as a JSONObject so its fields can be taken by name. A
									// missing is_update, url or version throws JSONException,
									// which is only logged.
									jsonObj = new JSONObject(gson.toJson(result
											.getData()));
									is_update = jsonObj
											.getString("is_update");
									url = jsonObj.getString("url");
									version = jsonObj.getString("version");

									// Any difference prompts, not only a newer version: a server
									// "1.2" against an installed "1.3" still shows the dialog.
									if (!version.equals(FileUtil
											.getAppInfo(context)[1]))
										promt(context, is_update, url);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}

					}

					@Override
					public void onFailure(String response) {
						Toast.makeText(context, "网络错误!", Toast.LENGTH_LONG).show();
					}
				});

	}

	private void promt(final Context context, String is_update,
			final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("新版本提示");
		builder.setMessage("有最新版本可用")
				.setCancelable(false)
				.setPositiveButton("升级",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 后台下载更新
								dialog.cancel();
								Intent updateIntent = new Intent(
										"DownLoadAppService");
								updateIntent.putExtra("appname", FileUtil.getAppInfo(context)[0]);
								// The download URL is ApiURL.DomainUrl followed by the url the
								// server sent.
								updateIntent.putExtra("url", ApiURL.DomainUrl + url);
								// Naming the package keeps this action-based service intent inside
								// this app, since recent Android versions refuse implicit service
								// intents.
								updateIntent.setPackage(context.getPackageName());
								
								context.startService(updateIntent);

							}
						});

		// Only "0" adds a cancel button, so with "1" upgrading is the only way out of the dialog.
		if (is_update.equals("0"))
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

		AlertDialog alert = builder.create();
		alert.show();

	}

}
