/*
 * Fetches the picture list for the id passed in the extra "id" on a worker thread, then acts on
 * the result on the UI thread. It either opens PostBarImageShow with the array of URLs or shows a
 * toast. After handling its one message this screen always finishes, and it never sets a layout of
 * its own. ImageListTask fills imageList before sending the message, and the handler reads it only
 * for message 1.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldafen.yicheng.http.HttpHelper;
import com.eldafen.yicheng.server.Server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房型图片：取 id 的图片列表，交给 PostBarImageShow 显示
 */
public class ImageShow extends Activity {

	/**
	 * Stays empty when no id extra is given, so the request then carries an empty id.
	 */
	private String id = "";
	private String[] imageList;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id");
		}
		createHandler();
		new ImageListTask("getImageList", id).execute();
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 0 means the request failed, the reply was refused or it could not be parsed. 1
				// means at least one picture was found. 2 means the reply succeeded but the list
				// was empty.
				switch (msg.what) {
				case 0:
					Toast.makeText(ImageShow.this, "网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Intent it = new Intent(ImageShow.this, PostBarImageShow.class);
					it.putExtra("num", "1");
					it.putExtra("imageList", imageList);
					startActivity(it);
					break;
				case 2:
					Toast.makeText(ImageShow.this, "暂无图片", Toast.LENGTH_SHORT).show();
					break;
				}
				// Finishing for every message, after any new activity has been started, makes this
				// screen act only as a loader.
				finish();
				super.handleMessage(msg);
			}
		};
	}

	class ImageListTask implements Runnable {
		String url;

		public ImageListTask(String method, String id) {
			// The method becomes a bare query key, as in android.action?getImageList&id=12, and
			// the id is appended as it is.
			url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&id=" + id;
		}

		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		public void run() {
			Message msg = new Message();
			// Defaults to 0, so a non-"1" errorCode, a missing list or a JSON failure all lead to
			// the network toast.
			msg.what = 0;
			try {
				Map<String, Object> result = HttpHelper.sendMsgByJson(url, null, null);
				// imageList must be a String holding a JSON array of objects, each with an
				// "imageURL" key.
				if ("1".equals(result.get("errorCode")) && result.get("imageList") != null) {
					JSONArray array = new JSONArray((String) result.get("imageList"));
					imageList = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						imageList[i] = ((JSONObject) array.opt(i)).getString("imageURL");
					}
					msg.what = imageList.length > 0 ? 1 : 2;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}
}
