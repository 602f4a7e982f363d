/*
 * Takes the user through an update. checkUpdate shows the server's text, and accepting it runs
 * download. download shows a non-cancelable progress dialog and streams the file at info's "url"
 * into a cache-directory file named by "name" on a worker thread. It then posts back to the main
 * looper, which dismisses the progress and either hands the file to the package installer or shows
 * a failure toast. mProgress is set on the UI thread before the worker starts and is touched again
 * only from the posted runnable.
 */
package com.eldafen.yicheng.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Offers a newer version: info holds "url" (the package), "version" (the server's instructions)
 * and "name" (the file name). Build and use it on the UI thread.
 */
public class UpdateManager {
	private Context					mContext;
	private HashMap<String, String>	mInfo;
	/**
	 * The handler is bound to the main looper, so the worker's result is handled on the UI thread
	 * whatever thread built this object.
	 */
	private Handler					mHandler	= new Handler(Looper.getMainLooper());
	private ProgressDialog			mProgress;

	public UpdateManager(Context context, HashMap<String, String> info) {
		mContext = context;
		mInfo = info;
	}

	/** Shows the instructions; 更新 downloads and installs, 以后再说 closes the dialog. */
	public void checkUpdate() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage(mInfo.get("version"))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void download() {
		mProgress = new ProgressDialog(mContext);
		mProgress.setMessage("正在下载更新...");
		mProgress.setCancelable(false);
		mProgress.show();
		// External cache storage is preferred. getExternalCacheDir returns null when that storage
		// is unavailable, and the internal cache is used instead.
		File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
		final File apk = new File(dir, mInfo.get("name"));
		final String url = mInfo.get("url");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// ok stays false on any exception from connecting, reading, writing or closing, so
				// each of these ends in the failure toast.
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						// The status is read only after the body has been copied. Any code other
						// than 200 counts as a failure even though bytes were written to the file.
						ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// ok is reassigned, so a final copy is needed before the anonymous runnable can
				// capture it.
				final boolean done = ok;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mProgress.dismiss();
						if (done) {
							install(apk);
						} else {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If no app handles the package type, startActivity throws, and the catch turns that into
		// a toast.
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mContext, "无法安装更新", Toast.LENGTH_SHORT).show();
		}
	}
}
