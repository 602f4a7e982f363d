/*
 * Shows a web page for one item id. onCreate starts HotelProfileTask with method
 * "getFoodIntroduced", whose worker thread queries the server, reads the page address from the
 * "JSP" field and stores it in Wurl. The task reports through handler: message 1 makes the main
 * thread call webWork to load Wurl in the WebView, and message 0 shows a network-error toast.
 * createHandler runs before the task starts, so handler is set when the worker sends. The back key
 * steps through the WebView's history before leaving the activity.
 */
package com.eldafen.yicheng.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FindWebActivity extends Activity {
    private WebView webview;
    private TextView Ttitle;
    private Button back, phone_btn;
    private WebSettings webSettings;
    private Handler handler;
    /**
     * Defaults to "", so a missing "id" extra still builds a request, with an empty id parameter.
     */
    private String id = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finddetail);

        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
        }
        initView();
        setListener();
        createHandler();
        webWork();
        HotelProfileTask beerTask = new HotelProfileTask("getFoodIntroduced",
                id);
        beerTask.execute();
    }

    private void netWork() {
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            Toast.makeText(this, "????", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        webview = (WebView) findViewById(R.id.sale_webView);
        Ttitle = (TextView) findViewById(R.id.title);
        back = (Button) findViewById(R.id.title_btn_left);
    }

    private void webWork() {
        webview.getSettings().setJavaScriptEnabled(true);
        // In onCreate this runs before the task has filled Wurl; the call made on message 1 is the
        // one that loads the server's page.
        webview.loadUrl(Wurl);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back steps to the previous page and is consumed;
        // otherwise the activity handles the key and closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main thread, where webWork's WebView calls belong.
                if (msg.what == 0) {
                    Toast.makeText(FindWebActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 1) {
                    webWork();
                }
            }
        };
    }

    /**
     * Page address from the server's "JSP" field; written on the worker thread before message 1 is
     * sent, then read by webWork.
     */
    private String Wurl;

    class HotelProfileTask implements Runnable {
        String url = null;

        public HotelProfileTask(String method, String id) {
            // The query looks like "?getFoodIntroduced&id=" plus the id, so the method name goes
            // as a bare parameter.
            url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&id=" + id;

            Log.i("---------------------", "----------------url-----------" + url);
        }

        public void execute() {
            Thread t = new Thread(this);
            t.start();
        }

        @Override
        public void run() {
            String strResult = connServerForResult(url);
            parseJsonMulti(strResult);
        }

        private void parseJsonMulti(String strResult) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                // errorCode must be a JSON integer; 1 is success and anything else sends message
                // 0. An empty body from connServerForResult makes the JSONObject constructor
                // throw, which is only printed, so no message is sent then.
                int errorCode = (Integer) jsonObject.get("errorCode");
                if (errorCode != 1) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    Wurl = (String) jsonObject.get("JSP");
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                System.out.println("Jsons parse error !");
                e.printStackTrace();
            }
        }

        /**
         * Returns the body text for HTTP 200 and otherwise the empty string, including after
         * protocol or I/O errors.
         */
        private String connServerForResult(String strUrl) {
            HttpGet httpRequest = new HttpGet(strUrl);

            String strResult = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strResult;
        }
    }

}
