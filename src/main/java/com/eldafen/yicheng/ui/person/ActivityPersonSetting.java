/*
 * Edits the user's profile. onCreate fills the fields from intent extras; age and sex come from
 * list dialogs, area from a province picker result, and the portrait from a camera shot that is
 * then cropped. Dialog choices are stored in fields and applied through handler messages 7 and 8
 * on the main thread. The confirm button saves the name to preferences and starts two threads. One
 * posts the cached portrait as Base64 form data to actionUrl. The other sends the profile fields
 * through Server.getPersonalSettingsConfirm. The field type is written by the upload thread and
 * read by the settings thread, and message 6 from either path shows a success toast and closes the
 * screen.
 */
package com.eldafen.yicheng.ui.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldafen.yicheng.BaseActivity;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.UserBean;
import com.eldafen.yicheng.city.provinceList;
import com.eldafen.yicheng.common.Base64;
import com.eldafen.yicheng.common.BitmapCircularTask;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ActivityPersonSetting extends BaseActivity {
	private Intent		it;
	BaseApplication		application;
	public UserBean		userinfo;
	private ImageView	user_friend;
	private EditText	editText1;
	private Button		setting;
	Handler				handler;
	private Button		back;
	private TextView	tV_lecode;
	private TextView	age_tv, sex_tv, area_tv;
	private EditText	xxbtContentEditText;

	/**
	 * Upload endpoint used by submitPostData for the portrait.
	 */
	public static String	actionUrl			= Server.HOST + "/3H_Android_Service/files/upload!uploadFile.action";
	/**
	 * Name of the preferences file. MyBookingDetailActivity reads its LECODE entry from this same
	 * file.
	 */
	public static final String	SETTING_INFOS	= "PatrolerInfo";

	/**
	 * Key under which the trimmed name is saved when the user confirms.
	 */
	public static final String	USERNAME		= "USERNAME";
	private RelativeLayout rl_age;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_area;
	private RelativeLayout user_name;
	private String[] ages;
	/**
	 * Display labels for the sex dialog. The chosen label is sent URL-encoded in the settings
	 * request.
	 */
	private String[] sexs = { "男", "女" };
	private String stringage;
	private String stringsex;
	private SharedPreferences settings;
	public int isex = 0;
	
	/**
	 * 显示年龄dialog
	 */
	private void showAgeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("年龄");
		// Rebuilt on each show with 99 entries "1" to "99". For example, which = 0 selects "1".
		ages = new String[99];
		for (int i = 0; i < 99; i++) {
			ages[i] = String.valueOf(i + 1);
		}
		builder.setItems(ages, new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same ages array. The text view is updated by message 7 through
				// the handler rather than directly.
				stringage = ages[which];
				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
			}
		});
		builder.create().show();
	}
	
	/**
	 * 显示性别dialog
	 */
	private void showSexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("性别");
		builder.setItems(sexs, new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
				stringsex = sexs[which];
				Message msg = new Message();
				msg.what = 8;
				handler.sendMessage(msg);
				
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BaseApplication) getApplication();
		setContentView(R.layout.activity_person_datum);
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		createHandler();
		initView();
		Utils.isNetworkAvailable(this);
		it = getIntent();
		
		if (it != null) {
			// The other fields are filled only when a "name" extra is present. Otherwise the
			// layout defaults stay.
			if (it.getStringExtra("name") != null) {
				editText1.setText(it.getStringExtra("name"));
				// Places the cursor at the end of the prefilled name.
				editText1.setSelection(it.getStringExtra("name").length());
				tV_lecode.setText(it.getStringExtra("lecode"));
				age_tv.setText(it.getStringExtra("age"));
				sex_tv.setText(it.getStringExtra("sex"));
				area_tv.setText(it.getStringExtra("area"));
				xxbtContentEditText.setText(it.getStringExtra("personalizedSignature"));

				// Passes the cover_user_photo extra to BitmapCircularTask with user_friend as its
				// target view.
				BitmapCircularTask task = new BitmapCircularTask(user_friend);
				task.execute(it.getStringExtra("cover_user_photo"));

			}

		}
		// 点击完成提交修改数据
		setting = (Button) findViewById(R.id.title_btn_right);
		setting.setOnClickListener(holdLis);
		// 返回上一层
		back = (Button) findViewById(R.id.title_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.guide_slide_in, R.anim.guide_slide_out);
			}
		});

	}
	
	private void createHandler() {
		// Bound to the main thread. Codes: 0 network error, 1 shows userinfo's name, 6 success
		// toast and finish, 7 applies stringage, 8 applies stringsex. Other codes are ignored.
		handler = new Handler() {
		
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(ActivityPersonSetting.this, "网络异常。。。", Toast.LENGTH_SHORT).show();
					break;
				
				case 1:
					if (userinfo != null) {
						editText1.setText(userinfo.getName());
						
					}
					
					Toast.makeText(ActivityPersonSetting.this, "请求数据成功。。。", Toast.LENGTH_SHORT).show();
					break;
				
				case 6:
					Toast.makeText(ActivityPersonSetting.this, "设置个人资料成功。。。", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 7:
					if (stringage != null) {
						age_tv.setText(stringage);
					}
					break;
				case 8:
					if (stringsex != null) {
						sex_tv.setText(stringsex);
					}
					break;
				
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Starts as "". The upload thread sets it to "1" when no portrait bitmap is cached. The
	 * settings thread sends message 6 only when it reads "1".
	 */
	public String	type	= "";
	
	private void initView() {
		user_friend = (ImageView) findViewById(R.id.cover_user_photo);
		user_name = (RelativeLayout) findViewById(R.id.user);
		user_name.setOnClickListener(imageViewListener);
		rl_age = (RelativeLayout) findViewById(R.id.rl_age);
		rl_age.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAgeDialog();
			}
		});
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_sex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSexDialog();
			}
		});
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityPersonSetting.this,provinceList.class);
				// Request code 1 matches case 1 in onActivityResult, which puts the returned
				// cityname into area_tv.
				startActivityForResult(i,1);
				// Build.VERSION.SDK is a string, so it is parsed before the comparison; the zoom
				// transition is used only on Eclair or later.
				if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR){
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			}
		});
		age_tv = (TextView) findViewById(R.id.age_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		area_tv = (TextView) findViewById(R.id.area_tv);
		xxbtContentEditText = (EditText) this.findViewById(R.id.jjxx_sbxx_xxsb_jbxx_xxnr_content);
		// Registered only on this EditText, which is why the listener can cast its view to
		// EditText.
		xxbtContentEditText.setOnFocusChangeListener(onFocusChangeListener);//设置监听器
		editText1 = (EditText) findViewById(R.id.name_edit);
		tV_lecode = (TextView) findViewById(R.id.tV_lecode);
	}
	// 文本控件 得到焦点时取消hint中的文字，失去焦点时显示原文字
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
	
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			String hintString;
			InputMethodManager imm;
			imm = (InputMethodManager) ActivityPersonSetting.this.getSystemService(INPUT_METHOD_SERVICE);
			if (!hasFocus) {
				// Restores the hint saved in the tag when focus was gained. This relies on a gain
				// always coming before a loss.
				editText.setHint(editText.getTag().toString());
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
			} else {
				// Saves the current hint in the view's tag so it can be restored on losing focus,
				// then clears the hint while editing.
				hintString = editText.getHint().toString();
				editText.setTag(hintString);
				editText.setHint("");
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);  
			}
		}
	};
	
	private View.OnClickListener	holdLis				= new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														
														// commit writes synchronously, so the name is stored
														// before either network thread starts.
														SharedPreferences.Editor editor = settings.edit();
														editor.putString(USERNAME, editText1.getText().toString().trim()).commit();
														
														new Thread(new Runnable() {
														
															@Override
															public void run() {
																try {
																	UserBean userInfo;
																	userInfo = new UserBean();

																	// Reads the bitmap cached under "portrait" by the
																	// crop case in onActivityResult. It is null if no
																	// photo was cropped.
																	Bitmap b = application.getBitmapByPath("portrait");
																	Log.i("-----------------------------","-----------bbbb--------------"+b);
																	
																	if (b != null) {
																		userInfo.setPortrait(Utils.Bitmap2Bytes(b));
																	} else {
																		
																	type="1";
																	}

																	// The bitmap bytes are Base64-encoded and posted
																	// with a ".jpg" name suffix and the user value as
																	// the identifier.
																	String image = Base64.encode(Utils.Bitmap2Bytes(b));
																	 Map<String, String> params = new HashMap<String, String>(); 
																      params.put("leCodeOrCellPhone", user);
																      params.put("nameSuffix", ".jpg");
																		params.put("image", image);
																		submitPostData(params, "utf-8");
																	
																} catch (Exception e) {
																	e.printStackTrace();
																}
															
															}
														}).start();
														
														new Thread(new Runnable() {
															
															@Override
															public void run() {
																try {
																	// Name, sex, area and signature are URL-encoded as
																	// UTF-8; age and user are appended as they are.
																	final String url = Server.HOST + "/3H_Android_Service/android.action?getPersonalSettingsConfirm&name="
																			+ URLEncoder.encode(editText1.getText().toString(), "UTF-8")
																			+ "&leCode="
																			+ user 
																			+ "&age="
																			+ age_tv.getText().toString()
																			+ "&sex="
																			+ URLEncoder.encode(sex_tv.getText().toString(), "UTF-8")
																			+ "&area="
																			+ URLEncoder.encode(area_tv.getText().toString(), "UTF-8")+
																			"&personalizedSignature="+ URLEncoder.encode(xxbtContentEditText.getText().toString(), "UTF-8");
																	Log.i("-----------------------","------------bbbb------------"+url);
																	// "1" means success. Any other non-empty code sends
																	// message 0, and a null or empty code sends nothing.
																	String errorcode = Server.getPersonalSettingsConfirm(url, application);
																	
																	if (!Utils.isNullOrEmpty(errorcode)) {
																		
																		if (errorcode.equals("1")) {

																			// With a cached portrait, type is not "1" here, so
																			// the success message and finish come from
																			// submitPostData instead.
																			if (type.equals("1")) {
																				Message msg = new Message();
																				msg.what = 6;
																				handler.sendMessage(msg);
																			}
																		} else {
																			Message msg = new Message();
																			msg.what = 0;
																			handler.sendMessage(msg);
																		}
																	}
																	
																} catch (Exception e) {
																	e.printStackTrace();
																}																
															}
														}).start();														
													}
												};
												/**
												 * 上传头像
												 */
												
												private View.OnClickListener	imageViewListener	= new View.OnClickListener() {
																				
																				@Override
																				public void onClick(View v) {
																					Utils.listenerchoose(ActivityPersonSetting.this);
																				}
																			};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if(data!= null){
					String cityname = data.getStringExtra("cityname");
					area_tv.setText(cityname);
					}
					break;
				case Utils.REQUEST_CAMERA:
					
					// The camera result is read from phone.jpg in the app's files directory and
					// then handed to the crop step.
					File f = new File(getFilesDir(), "phone.jpg");
					doCropPhoto(f);
						
					break;
				case Utils.REQUEST_CROP:
					
					// The crop returns its bitmap in the "data" extra. It is cached under
					// "portrait" for the upload thread, even when it is null.
					Bitmap photo = data.getParcelableExtra("data");
					application.addBitmapToCache("portrait", photo);
					if (photo != null) {
						// The bitmap and 180 are passed to Utils.toRoundCorner, and the result
						// becomes the portrait view's background.
						user_friend.setBackgroundDrawable(new BitmapDrawable(Utils.toRoundCorner(photo, 180)));
					}
				break;
				
			}
		}
	}
	
	/**
	 * 相框裁减图片
	 */
	protected void doCropPhoto(File f) {
		try {
			// Any exception while building or starting the crop intent shows the "picture not
			// found" toast instead.
			Intent intent = Utils.getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, Utils.REQUEST_CROP);
		} catch (Exception e) {
			Toast.makeText(this, "没找到图片", Toast.LENGTH_LONG).show();
		}
	}
	 /** 
     * 提交数据到服务器 
     */  
    public String submitPostData(Map<String, String> params, String encode) {  
        // Builds the form body with getRequestData. Its values are already URL-encoded, so the
        // default-charset getBytes yields plain ASCII.
        byte[] data = getRequestData(params, encode).toString().getBytes();//获得请求体  
        HttpURLConnection httpURLConnection = null;  
        try {  
            URL url = null;
			try {
				url = new URL(actionUrl);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}  
			httpURLConnection = (HttpURLConnection) url.openConnection();
	            
	        // Only the connect timeout is set, at 30 seconds; reading has no timeout here.
	        httpURLConnection.setConnectTimeout(30000);  
	        httpURLConnection.setDoInput(true);  
	        httpURLConnection.setDoOutput(true);  
	        httpURLConnection.setRequestMethod("POST");  
	        httpURLConnection.setUseCaches(false);  
	        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
	        // Content-Length is the byte count of the encoded body.
	        httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
	            
	        OutputStream outputStream = httpURLConnection.getOutputStream();  
	            
	        outputStream.write(data);  
	            
	        // getResponseCode sends the request and blocks until the status line arrives.
	        int response = httpURLConnection.getResponseCode();            //获得服务器的响应码  
	        // On 200, message 6 is sent before the body is read, and the body text is returned.
	        // Any other status or an IOException returns "1".
	        if(response == HttpURLConnection.HTTP_OK) {  
	            InputStream inptStream = httpURLConnection.getInputStream();  
	            Message msg = new Message();
				msg.what = 6;
				handler.sendMessage(msg);
	            return dealResponseResult(inptStream);                     //处理服务器的响应结果
	        }  
            
        } catch (IOException e) {  
            e.printStackTrace();  
        }
		return "1";  
    }   
    /** 
     * 处理服务器的响应结果（将输入流转化成字符串） 
     * @param inputStream 服务器的响应输入流 
     */  
    public static String dealResponseResult(InputStream inputStream) {  
        // Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with
        // the platform default charset. An IOException keeps the bytes read so far.
        String resultData = null;      //存储处理结果  
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
        byte[] data = new byte[1024];  
        int len = 0;  
        try {  
            while((len = inputStream.read(data)) != -1) {  
                byteArrayOutputStream.write(data, 0, len);  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        resultData = new String(byteArrayOutputStream.toByteArray());      
        return resultData;  
    }  
    /** 
     * 组拼要上传的参数 
     * @param params    传递的参数 
     * @param encode   编码 
     * @return 
     */  
    public static Object getRequestData(Map<String, String> params, String encode) {  
        // Joins the entries as key=encodedValue&. For example, {name: "a b"} becomes "name=a+b&",
        // and the trailing & is then removed. Entries follow HashMap iteration order, not
        // insertion order.
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息  
        try {  
            for(Map.Entry<String, String> entry : params.entrySet()) {  
                stringBuffer.append(entry.getKey())  
                            .append("=")  
                            .append(URLEncoder.encode(entry.getValue(), encode))  
                            .append("&");  
            }  
            // For an empty map the length is 0, so deleteCharAt(-1) throws. The catch below then
            // leaves the buffer empty.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
       return stringBuffer; 
    }  

}
