/*
 * Shows the list of forum posts tied to one user's replies. The user id comes from the launching
 * intent, and a background thread fetches page 1 over HTTP GET, parses the JSON into
 * PostBarListBean objects in the shared postbarArrayList, and then posts a message to the
 * main-thread handler. The handler must exist before the task starts, which is why onCreate builds
 * it first. Message code 1 builds the adapter over that same list, 0 shows a network error toast,
 * and 5 refreshes an adapter that already exists. Tapping a row opens that post's detail screen.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.MyReplyAdapter;
import com.eldafen.yicheng.bean.PostBarListBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyActivity extends Activity{
	private ListView mListView;
	private Handler handler;
	/**
	 * Sent to the server as the leCodeOrCellPhone parameter; it is replaced by the "user" extra,
	 * which leaves it null when the extra is absent.
	 */
	public String user="";
	/**
	 * Filled by the worker thread and read by the adapter and the row click listener; it is
	 * cleared and refilled in place, so the adapter keeps pointing at the same list object.
	 */
	ArrayList<PostBarListBean> postbarArrayList = new ArrayList<PostBarListBean>();//帖吧列表
	private MyReplyAdapter adapter;
	private RelativeLayout back_btn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreply);
		if(getIntent() != null){
			user = getIntent().getStringExtra("user");
		}
		// Must run before the task starts, because the worker thread sends to handler as soon as
		// its request returns.
		createHandler();
		mListView = (ListView)findViewById(R.id.mineList);
		// Requests the first page only; no later page is loaded here.
		MyReplyListTask beerTask = new MyReplyListTask("getEvaluateTieba",user,"1");
		beerTask.execute();
		back_btn = (RelativeLayout)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the given slide animations replace the default exit
				// transition.
				overridePendingTransition(R.anim.guide_slide_in, R.anim.guide_slide_out);
			}
		});
	}
	/**
	 * Asks the main thread to redraw the list by sending code 5; nothing visible happens until
	 * showList has created the adapter.
	 */
	public void adapternotify() {
		Message msg=new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}
	/**
	 * 消息处理函数
	 */
	private void createHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Codes: 0 comes from a non-success errorCode, 1 after a successful parse, 5 from
				// adapternotify.
				switch (msg.what) {
					case 0:
						Toast.makeText(MyReplyActivity.this, "网络异常。。。",Toast.LENGTH_SHORT).show();
						break;
                    case 1:
                    	showList();
                        break;
					case 5:
						if(adapter != null)
							adapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * 显示回复列表
	 * */
	private void showList() {
		// A new adapter is made on each code 1 message, wrapping the shared list rather than a
		// copy.
		adapter = new MyReplyAdapter(this, user, postbarArrayList);
		 
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or beyond the data size are ignored, so only rows backed by a bean
				// open the detail screen.
				if(position < postbarArrayList.size()){
					Intent it = new Intent(MyReplyActivity.this,PostBarDetailActivity.class);
					it.putExtra("postbarlistbean", postbarArrayList.get(position));
					// The post id goes out twice: inside the bean and as the separate "tid" extra.
					it.putExtra("tid", postbarArrayList.get(position).getId());
					startActivity(it);
				}
			}
		});                   
	}
	class MyReplyListTask implements Runnable{
		String url;
		
		public MyReplyListTask(String method,String cellPhone,String pageNum){
			// The method name is appended as a bare query token, not a key=value pair; for example
			// getEvaluateTieba, user 138 and page 1 give HOST +
			// /3H_Android_Service/android.action?getEvaluateTieba&leCodeOrCellPhone=138&pageNum=1.
			url = Server.HOST + "/3H_Android_Service/android.action?"+method+"&leCodeOrCellPhone="+encodeParam(cellPhone)+"&pageNum="+encodeParam(pageNum);
		}
		
		private String encodeParam(String value){
			try {
				// String.valueOf turns a null value into the text "null", so a missing user is
				// sent as that word; UTF-8 is always supported by Java, so the catch does not run.
				return URLEncoder.encode(String.valueOf(value), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		
		/**
		 * 启动一个线程执行
		 */
		public void execute(){
			Thread thread=new Thread(this);
			thread.start();
		}
		@Override
		public void run() {
			// Runs on the worker thread; an empty string comes back on any request failure or
			// non-200 status.
			String strResult = connServerForResult(url);//从服务器获得数据
			Log.i("---------------------", "----------------strResult-----------"+strResult);
			parseJsonMulti(strResult);//解析获得的json数据
		}		
		
		private void parseJsonMulti(String strResult) {  
	        try {  
	            // An empty or malformed body throws JSONException here, which the catch below only
	            // logs, so the handler gets no message and no toast appears.
	            JSONObject jsonObject = new JSONObject(strResult);  
	            int errorCode = (Integer) jsonObject.get("errorCode");  
	            // Any errorCode other than 1 is treated as failure and reported with code 0.
	            if(errorCode != 1){
	            	Message msg = new Message();
	            	msg.what = 0;
	            	handler.sendMessage(msg);
	            }else{
	            	JSONArray arrayadList = (JSONArray) jsonObject.get("hotelTiebaList"); 
	                if(arrayadList != null){
	                	// Clearing before refilling means a reload replaces the rows instead of
	                	// appending to them.
	                	postbarArrayList.clear();
	                	for(int i=0;i<arrayadList.length();i++){
	        				PostBarListBean postbarinfo = new PostBarListBean();
	        				JSONObject jsonObj = (JSONObject) arrayadList.opt(i); 				
	        				// org.json's getString throws JSONException for a missing key rather
	        				// than returning null, so one absent field ends the whole parse
	        				// through the catch below.
	        				if(jsonObj.getString("id") != null){
	        					String id = jsonObj.getString("id");
	        					postbarinfo.setId(id);
	        				}
	        				if(jsonObj.getString("title") != null){
	        					String title = jsonObj.getString("title");
	        					postbarinfo.setTitle(title);
	        				}
	        				if(jsonObj.getString("typeName") != null){
	        					String typeName = jsonObj.getString("typeName");
	        					postbarinfo.setTypeName(typeName);
	        				}
	        				// getString gives the array's text form, which only proves the key
	        				// exists; the array itself is then read with get, and an empty array
	        				// leaves the bean's image list unset.
	        				if(jsonObj.getString("imageList") != null){
	        					JSONArray imageList = (JSONArray) jsonObj.get("imageList");
	        					if(imageList != null && imageList.length()>0){
	        						String[] imglist = new String[imageList.length()];
	        						for(int j=0;j<imageList.length();j++){
	        							JSONObject jsonObjurl = (JSONObject) imageList.opt(j); 
	        							if(jsonObjurl.getString("imageURL") != null){
		        							imglist[j] = jsonObjurl.getString("imageURL");
		        						}
	        						}
	        						postbarinfo.setImageList(imglist);
	        					}
	        				}
	        				if(jsonObj.getString("imageCompressList") != null){
	        					JSONArray imageCompressList = (JSONArray) jsonObj.get("imageCompressList");
	        					if(imageCompressList != null && imageCompressList.length()>0){
	        						String[] imgcompresslist = new String[imageCompressList.length()];
	        						for(int j=0;j<imageCompressList.length();j++){
	        							JSONObject jsonObjurl = (JSONObject) imageCompressList.opt(j); 
	        							if(jsonObjurl.getString("imageCompressURL") != null){
		        							imgcompresslist[j] = jsonObjurl.getString("imageCompressURL");
		        						}
	        						}
	        						postbarinfo.setImageCompressList(imgcompresslist);
	        					}
	        				}
	        				if(jsonObj.getString("tiebaMessage") != null){
	        					String tiebaMessage = jsonObj.getString("tiebaMessage");
	        					postbarinfo.setTiebaMessage(tiebaMessage);
	        				}
	        				if(jsonObj.getString("wid") != null){
	        					String wid = jsonObj.getString("wid");
	        					postbarinfo.setWid(wid);
	        				}
	        				if(jsonObj.getString("wineshopName") != null){
	        					String wineshopName = jsonObj.getString("wineshopName");
	        					postbarinfo.setWineshopName(wineshopName);
	        				}
	        				if(jsonObj.getString("posterID") != null){
	        					String posterID = jsonObj.getString("posterID");
	        					postbarinfo.setPosterID(posterID);
	        				}
	        				if(jsonObj.getString("posterID") != null){
	        					String posterID = jsonObj.getString("posterID");
	        					postbarinfo.setPosterID(posterID);
	        				}
	        				if(jsonObj.getString("posterNickname") != null){
	        					String posterNickname = jsonObj.getString("posterNickname");
	        					postbarinfo.setPosterNickname(posterNickname);
	        				}
	        				if(jsonObj.getString("age") != null){
	        					String age = jsonObj.getString("age");
	        					postbarinfo.setAge(age);
	        				}
	        				if(jsonObj.getString("sex") != null){
	        					String sex = jsonObj.getString("sex");
	        					postbarinfo.setSex(sex);
	        				}
	        				if(jsonObj.getString("time") != null){
	        					String time = jsonObj.getString("time");
	        					postbarinfo.setTime(time);
	        				}
	        				if(jsonObj.getString("totalResponses") != null){
	        					String totalResponses = jsonObj.getString("totalResponses");
	        					postbarinfo.setTotalResponses(totalResponses);
	        				}
	        				if(jsonObj.getString("somePraiseNumber") != null){
	        					String somePraiseNumber = jsonObj.getString("somePraiseNumber");
	        					postbarinfo.setSomePraiseNumber(somePraiseNumber);
	        				}
	        				if(jsonObj.getString("isNotSomePraise") != null){
	        					String isNotSomePraise = jsonObj.getString("isNotSomePraise");
	        					postbarinfo.setIsNotSomePraise(isNotSomePraise);
	        				}
	        				if(jsonObj.getString("postPictures") != null){
	        					String postPictures = jsonObj.getString("postPictures");
	        					postbarinfo.setPostPictures(postPictures);
	        				}
	        				// Replies carry no distance, so it is set to an empty string.
	        				postbarinfo.setDistance("");
	        				if(jsonObj.getString("imageNumber") != null){
	        					String imageNumber = jsonObj.getString("imageNumber");
	        					postbarinfo.setImageNumber(imageNumber);
	        				}
	        				postbarArrayList.add(postbarinfo);
	        			}
	                }
	                // Sent even when the array was empty, so an empty list is still shown.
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
		 * Uses a fresh DefaultHttpClient per call; IO and protocol errors are printed and
		 * swallowed, leaving the empty default as the result.
		 */
		private String connServerForResult(String url) {
			HttpGet httpRequest = new HttpGet(url);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();  
				//org.apache.http.client.HttpClient类执行请求获得  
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
