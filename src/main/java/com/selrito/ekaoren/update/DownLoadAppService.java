package com.selrito.ekaoren.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import com.selrito.ekaoren.http.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Started by UpdateManager with the action "DownLoadAppService": downloads the new version into
 * the cache path and hands it to the package installer.
 */
public class DownLoadAppService extends IntentService {

	public DownLoadAppService() {
		super("DownLoadAppService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File apk = new File(FileUtil.getCachePath(this), intent.getStringExtra("appname") + ".apk");
		try {
			InputStream in = new URL(intent.getStringExtra("url")).openStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The installer reads the file by its path, which the default policy forbids.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
