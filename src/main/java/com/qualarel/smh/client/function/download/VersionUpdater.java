/*
 * Handles an outdated-version prompt: parseDownloadUrl pulls data.url out of a JSON reply, and
 * showUpdateDialog shows a one-button dialog on the UI thread. Confirming the dialog starts
 * NewVersionService with the URL, a local target path, a thread count given as a string, and the
 * cache directory. The local path and the directory passed to the service both come from
 * getVersionCacheDir, so the file always lands inside that directory.
 */
package com.qualarel.smh.client.function.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.OneButtonRemindDialog;
import com.ihengtu.xmpp.core.helper.XmppFileHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdater {

	public static String parseDownloadUrl(String jsonData) {
		// Stays empty when a JSONException is thrown; the stack trace is printed and the caller
		// gets "" rather than an exception.
		String url = "";
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			JsonHelper helper = new JsonHelper(jsonObj);
			JSONObject dataObj = helper.getJsonObject("data");
			helper = new JsonHelper(dataObj);
			url = helper.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * The context must be an Activity, because it is cast to one to reach runOnUiThread; any other
	 * Context throws ClassCastException.
	 */
	public static void showUpdateDialog(final Context context, final String url) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OneButtonRemindDialog oneDialog = new OneButtonRemindDialog(context,
						context.getString(R.string.app_name), context
								.getString(R.string.download_version_too_old), context
								.getString(R.string.upgrade_now),
						new OneButtonRemindDialog.OneRemindListener() {
							@Override
							public void onConfirm() {
								Intent intent = new Intent();
								intent.setClass(context, NewVersionService.class);
								intent.putExtra("url", url);
								intent.putExtra("path", buildLocalPath(url));
								intent.putExtra("threadCound", "4");
								intent.putExtra("mdir", getVersionCacheDir());
								context.startService(intent);
							}
						});
				oneDialog.setAutoDismiss(false);
				// With cancel disabled, back cannot close the prompt, so confirming is the only
				// way out of it.
				oneDialog.setCancelable(false);
				oneDialog.show();
			}
		});
	}

	/**
	 * Takes the text after the last slash as the file name and prefixes it with "1"; for example,
	 * a URL ending in /app.apk becomes <cache dir>/1app.apk.
	 */
	private static String buildLocalPath(String url) {
		String[] urlArr = url.split("/");
		String fileName = urlArr[urlArr.length - 1];
		return getVersionCacheDir() + File.separator + "1" + fileName;
	}

	public static String getVersionCacheDir() {
		return XmppFileHelper.getSDCardPath() + File.separator + "didiSmhCache/VersionCache";
	}
}
