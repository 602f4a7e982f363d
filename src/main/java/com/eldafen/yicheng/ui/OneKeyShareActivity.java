/*
 * Presents a bottom share panel that sends the title, pictures and link passed in the intent to
 * WeChat chat or Moments, Qzone, or Weibo. onCreate registers the three SDK clients before reading
 * the extras and building the views, then slides the panel up. Each target click builds its
 * request from those shared fields. The WeChat and installed-Weibo paths finish the activity right
 * after sending, while Weibo's reply comes back later through onNewIntent and onResponse as a
 * toast. Cancel, or a touch no child view consumes, slides the panel down and closes the screen.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.common.BitmapDownloaderTask;

import java.io.InputStream;
import java.util.ArrayList;

public class OneKeyShareActivity extends Activity implements IWeiboHandler.Response{
  private static final String TAG = "WBShareActivity";
  private Button btnCancel;
  private LinearLayout lin_wechat;
  private LinearLayout lin_wechatmoments;
  private LinearLayout lin_qzone;
  private LinearLayout lin_sinaweibo;
  private Animation animShow;// 菜单出现动画
  private Animation animHide;// 隐藏菜单动画
  private RelativeLayout rel_main;
  /**
   * Filled from the extras in onCreate: pic is the WeChat thumbnail, Bpic the large image used for
   * Weibo and Qzone, and linkUrl the page every target opens.
   */
  private String title = "";
  private String pic = "";
  private String Bpic = "";
  private String linkUrl = "";
  private IWXAPI wxApi;// 微信接口
  Tencent tencent;
  private IWeiboShareAPI  mWeiboShareAPI = null;
  /**
   * Passed to Qzone as req_type; nothing here changes it from 1.
   */
  private int shareType = 1;
  private LinearLayout mImageContainerLayout = null;
  /**
   * Reused by showToast so repeated messages replace one another.
   */
  Toast mToast = null;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
    initAnim();
    setContentView(R.layout.activity_onekeyshare);
    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    wxApi.registerApp("YOUR_WX_APP_ID");
    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    // 创建微博分享接口实例
    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    // 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
    mWeiboShareAPI.registerApp();

    // On recreation, the starting intent is handed to the Weibo SDK so a reply carried in it still
    // reaches onResponse.
    if (savedInstanceState != null) {
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }
    // Any absent extra sets its field to null, overriding the empty default.
    if(getIntent()!=null){
    	title = getIntent().getStringExtra("title");
    	pic = getIntent().getStringExtra("pic");
    	Bpic = getIntent().getStringExtra("Bpic");
    	linkUrl = getIntent().getStringExtra("linkUrl");
    }
    initView();
    rel_main.clearAnimation();
    rel_main.startAnimation(animShow);
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
      // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
      // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
      mWeiboShareAPI.handleWeiboResponse(intent, this);
  }

  /**
   * 接收微博客户端分享后返回的响应。
   * 
   * @param baseResp 微博响应数据对象
   * @see {@link IWeiboShareAPI#handleWeiboResponse}
   */
  @Override
  public void onResponse(BaseResponse baseResp) {
      // Only the three listed codes show a toast; any other code is ignored.
      switch (baseResp.errCode) {
          case WBConstants.ErrorCode.ERR_OK:
              Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
              break;
          case WBConstants.ErrorCode.ERR_CANCEL:
              Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
              break;
          case WBConstants.ErrorCode.ERR_FAIL:
              Toast.makeText(this, 
                      getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
                      Toast.LENGTH_LONG).show();
              break;
      }
  }

  /**
   * 根据微博客户端支持的 API 版本，选择发送多条消息或单条消息。
   */
  private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
          boolean hasMusic, boolean hasVideo, boolean hasVoice) {

      // Shows a hint instead of sharing when isWeiboAppSupportAPI reports false.
      if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
          int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
          // At or above 10351 the image and webpage travel together in one multi-message; below it
          // the single-message path can carry only one media object.
          if (supportApi >= 10351 /*ApiUtils.BUILD_INT_VER_2_2*/) {
              sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
          } else {
              sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
          }
      } else {
          Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
      }

  }

  /**
   * 第三方应用发送请求消息到微博，唤起微博分享界面。
   * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
   * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
   * @param hasText    分享的内容是否有文本
   * @param hasImage   分享的内容是否有图片
   * @param hasWebpage 分享的内容是否有网页
   * @param hasMusic   分享的内容是否有音乐
   * @param hasVideo   分享的内容是否有视频
   * @param hasVoice   分享的内容是否有声音
   */
  private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
          boolean hasMusic, boolean hasVideo, boolean hasVoice) {
      // 1. 初始化微博的分享消息
      WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

      // hasText is accepted but no text object is set, so only the image and webpage flags change
      // the message.
      if (hasImage) {
          weiboMessage.imageObject = getImageObj();
      }

      if (hasWebpage) {
          weiboMessage.mediaObject = getWebpageObj();
      }

      // 2. 初始化从第三方到微博的消息请求
      SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
      // 用transaction唯一标识一个请求
      request.transaction = String.valueOf(System.currentTimeMillis());
      request.multiMessage = weiboMessage;

      // 3. 发送请求消息到微博，唤起微博分享界面
      mWeiboShareAPI.sendRequest(request);

  }

  /**
   * 第三方应用发送请求消息到微博，唤起微博分享界面。
   * @param hasText    分享的内容是否有文本
   * @param hasImage   分享的内容是否有图片
   * @param hasWebpage 分享的内容是否有网页
   * @param hasMusic   分享的内容是否有音乐
   * @param hasVideo   分享的内容是否有视频
   */
  private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
          boolean hasMusic, boolean hasVideo) {

      // 1. 初始化微博的分享消息
      // 用户可以分享文本、图片、网页、音乐、视频中的一种
      WeiboMessage weiboMessage = new WeiboMessage();
      if (hasImage) {
          weiboMessage.mediaObject = getImageObj();
      }
      // Both objects share the single mediaObject slot, so when image and webpage are both
      // requested, as the Weibo button does, the webpage replaces the image.
      if (hasWebpage) {
          weiboMessage.mediaObject = getWebpageObj();
      }

      // 2. 初始化从第三方到微博的消息请求
      SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
      // 用transaction唯一标识一个请求
      request.transaction = String.valueOf(System.currentTimeMillis());
      request.message = weiboMessage;

      // 3. 发送请求消息到微博，唤起微博分享界面
      mWeiboShareAPI.sendRequest(request);
  }

  /**
   * 创建图片消息对象。
   * 
   * @return 图片消息对象。
   */
  private ImageObject getImageObj() {
      ImageObject imageObject = new ImageObject();
      // The large picture Bpic is used; when it yields no bitmap, the launcher icon decoded below
      // is sent instead.
      Bitmap picBitmap = BitmapDownloaderTask.getPicBitmap(Bpic,1);
	  InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
	  Bitmap thumb = BitmapFactory.decodeStream(is);
	  if(picBitmap != null){
		  imageObject.setImageObject(picBitmap);
	  }else{
		  imageObject.setImageObject(thumb);
	  }
      return imageObject;
  }

  /**
   * 创建多媒体（网页）消息对象。
   * 
   * @return 多媒体（网页）消息对象。
   */
  private WebpageObject getWebpageObj() {
      WebpageObject mediaObject = new WebpageObject();
      // A new GUID per call identifies this webpage object.
      mediaObject.identify = Utility.generateGUID();
      mediaObject.title = title;
      mediaObject.description = "示例软件推荐";

	  InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
	  Bitmap thumb = BitmapFactory.decodeStream(is);
      mediaObject.setThumbImage(thumb);
      mediaObject.actionUrl = linkUrl;
      mediaObject.defaultText = title;
      return mediaObject;
  }
  
  private void initView(){
	  rel_main = (RelativeLayout)findViewById(R.id.rel_main);
	  lin_wechat = (LinearLayout)findViewById(R.id.lin_wechat);
	  lin_wechatmoments = (LinearLayout)findViewById(R.id.lin_wechatmoments);
	  lin_qzone = (LinearLayout)findViewById(R.id.lin_qzone);
	  lin_sinaweibo = (LinearLayout)findViewById(R.id.lin_sinaweibo);
	  btnCancel = (Button)findViewById(R.id.btnCancel);
	  btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				rel_main.clearAnimation();
				rel_main.startAnimation(animHide);
				rel_main.setVisibility(View.GONE);
				finish();
			}
		});
	  lin_wechat.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Index 0 is the chat session target; the Moments button below passes 1.
				wechatShare(0);
				finish();
			}
		});
	  lin_wechatmoments.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				wechatShare(1);
				finish();
			}
		});
	  lin_qzone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// req_type comes from shareType, which is 1 here. The image is the large picture
				// Bpic, as for Weibo, and unlike the other targets this one does not finish the
				// activity.
				final Bundle params = new Bundle();
		        params.putInt("req_type", shareType);
		        params.putString("title", title);
		        params.putString("summary", "示例软件推荐");
		        params.putString("targetUrl", linkUrl);

		        ArrayList<String> imageUrls = new ArrayList<String>();
		        imageUrls.add(Bpic);
		        params.putStringArrayList("imageUrl", imageUrls);
		        doShareToQzone(params);
			}
		});
	  lin_sinaweibo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// When Weibo is missing, only a download listener is registered and the panel
				// stays open; sharing happens only on the installed path.
				if (!mWeiboShareAPI.isWeiboAppInstalled()) {
	                mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
	                @Override
	                public void onCancel() {
	                    Toast.makeText(OneKeyShareActivity.this, 
	                            R.string.weibosdk_demo_cancel_download_weibo, Toast.LENGTH_SHORT).show();
	                }});
				} else {
	            	  mWeiboShareAPI.registerApp();
				
	            	  try {
	            		  // checkEnvironment(true) may throw WeiboShareException, which is caught
	            		  // and its message toasted; either way the activity finishes after this
	            		  // block.
	            		  if (mWeiboShareAPI.checkEnvironment(true)) {//检查环境
	            		  	  sendMessage(true, true, true, false, false, false);
	            		  }
	            		  }catch (WeiboShareException e) {
	            			  e.printStackTrace();
	            			  Toast.makeText(OneKeyShareActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
	            		  }
	            	finish();
				}
			}
		});
  }
  private void initAnim() {
		// Slides the panel from one full own height below its place (Y delta 1) up to its layout
		// position (0) in 300 ms; animHide runs the same motion in reverse.
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 1f,
		Animation.RELATIVE_TO_SELF, 0f);
		animShow.setDuration(300);
		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f);
		animHide.setDuration(300);
	  }
  @Override
  public boolean onTouchEvent(MotionEvent event) {
	// Consumes every touch that no child view handled and closes the panel the same way as Cancel.
	rel_main.clearAnimation();
	rel_main.startAnimation(animHide);
	rel_main.setVisibility(View.GONE);
	finish();
  return true;
  }
  private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = linkUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = "示例软件推荐";
		// WeChat uses the small picture pic as thumbnail, falling back to the launcher icon when
		// no bitmap comes back.
		Bitmap thumb = BitmapDownloaderTask.getPicBitmap(pic,1);
		InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
		Bitmap defaultThumb = BitmapFactory.decodeStream(is);
		if(thumb != null){
			msg.setThumbImage(thumb);
		}else{
			msg.setThumbImage(defaultThumb);
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// flag 0 shares to a chat session; any other value shares to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
  
  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
      String imagePath = null;
      // Only a successful result carrying a URI is looked up; otherwise imagePath stays null and
      // only finish runs.
      if (resultCode == RESULT_OK && data != null && data.getData() != null) {
          Uri selectedImage = data.getData();
          String[] filePathColumn = {MediaStore.Images.Media.DATA};

          // Reads the MediaStore DATA column, the file path, from the first row of the query for
          // the picked URI.
          Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
          int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          cursor.moveToFirst();

          imagePath = cursor.getString(columnIndex);
      }
      
      if (imagePath != null) {
    	  // The EditText to fill has the request code plus 1000 as its id; for request 2 that is
    	  // view id 1002.
    	  EditText editText = ((EditText)mImageContainerLayout.findViewById(requestCode+1000));
    	  editText.setText(imagePath);
      }
      // The activity finishes whatever the result.
      finish();
  }
  private void doShareToQzone(final Bundle params) {
      // The Qzone call runs on a new worker thread; its listener ignores completion, errors and
      // cancel, so no feedback is shown.
      new Thread(new Runnable() {

          @Override
          public void run() {
              tencent.shareToQzone(OneKeyShareActivity.this, params, new IUiListener() {
                  @Override
            	  public void onComplete(Object response) {
                  }
                  @Override
                  public void onError(UiError e) {
                  }
                  @Override
                  public void onCancel() {
                  }  
              });
          }
      }).start();
  }
  private void showToast(String text){
	  // A previous toast is reused unless the activity is finishing, in which case a new one is
	  // created.
	  if(mToast != null && !super.isFinishing()) {
	  		mToast.setText(text);
	  		mToast.show();
	  	} else {
	  		mToast = Toast.makeText(this,text, Toast.LENGTH_SHORT);
	  		mToast.show();
	  	}
  }
}
