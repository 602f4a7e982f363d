/*
 * Shows a post's images full-width in a swipeable pager, starting at the page the caller chose.
 * onCreate reads the URL array and a 1-based start position from the intent, wraps each URL in an
 * ImageAndUrl, and hands the list to an inner PagerAdapter that builds each page when the pager
 * asks for it. Online, a page tries FileCache first and then AsyncImageLoader, whose callback
 * writes the loaded bitmap back to FileCache. Offline, only FileCache is tried. Every image that
 * gets shown is sized to the screen width with its aspect ratio kept.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.ImageAndUrl;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.tools.AsyncImageLoader;
import com.eldafen.yicheng.tools.FileCache;
import com.eldafen.yicheng.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子中显示图片界面
 */
public class PostBarImageShow extends Activity{

	private MyViewPager mPager;
	/**
	 * Pager data in URL order: element i of imageList becomes page i, and getCount reads this
	 * list's size.
	 */
	List<ImageAndUrl> imageInfosShow=new ArrayList<ImageAndUrl>();
	AsyncImageLoader asyncImageLoader;//异步加载图片
	private TextView tv_title;
	private Button back;
	Bitmap defaultbmp;
	LayoutInflater inflater;
	/**
	 * 1-based page to open, parsed from the string extra "num".
	 */
	private int num;
	private String[] imageList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageshow);
		
		inflater = getLayoutInflater();
		defaultbmp=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		asyncImageLoader = new AsyncImageLoader();
		
		Intent it = getIntent();
		if (it != null) {
			// The "num" extra must be a decimal string, because Integer.parseInt throws
			// NumberFormatException for null or non-numeric text.
			num = Integer.parseInt(it.getStringExtra("num"));
			imageList = it.getStringArrayExtra("imageList");
		}
		
		
		// The imageList extra must be present, since its length is read here and again in
		// initImage.
		Log.i("--------------------", "----------imageList------------"+imageList.length);
		Utils.isNetworkAvailable(this);
		
		// initView must run before initImage, which sets the adapter on the mPager that initView
		// looks up.
		initView();
		initImage();
	}
	// 初始化View
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title);
		mPager = (MyViewPager) findViewById(R.id.mPager);
		back=(Button) findViewById(R.id.title_btn_left);
		back.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				PostBarImageShow.this.finish();
				// Applied right after finish, so the screen closes with the guide slide animations
				// instead of the default transition.
				overridePendingTransition(R.anim.guide_slide_in,R.anim.guide_slide_out);
			}
		});
	}
	private void initImage() {
		for (int i = 0; i < imageList.length; i++) {
			ImageAndUrl item = new ImageAndUrl();
			item.setImageurl(imageList[i]);
			// Each item gets a placeholder url of the form item-->i; the adapter only reads
			// imageurl.
			item.setUrl("item-->"+i);
			imageInfosShow.add(item);
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter();
		mPager.setAdapter(adapter);
		// Moves off page 0 only when num > 1. For example, num = 3 opens index 2, while a num of 1
		// or less keeps the pager on the first image.
		if (num > 1) {
			mPager.setPageMargin(num-1);
			mPager.setCurrentItem(num-1);
		}
	}
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Removes the page view; this works because instantiateItem returns that same view as the
		 * page key.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageInfosShow.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Page keys are the page views themselves, so a view matches only its own key.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			ImageAndUrl item = imageInfosShow.get(position);
			View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);
			final String imgUrl =item.getImageurl();
			// The URL tag lets the load callback find this view with findViewWithTag, which
			// returns the view itself when its own tag equals the URL.
			imageView.setTag(imgUrl);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
			if(checkConnection()){
				Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
				if(bmpFromSD!=null){
					imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bmpFromSD.getHeight()));
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int sW = dm.widthPixels;
					// Scales to screen width and keeps the aspect ratio using integer math. For
					// example, a 1080 px wide screen and a 600x400 bitmap give 1080 * 400 / 600 =
					// 720 px of height.
					int height = sW * bmpFromSD.getHeight() / bmpFromSD.getWidth();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					lp.height = height;
					lp.width = dm.widthPixels;
					imageView.setLayoutParams(lp);
				
					imageView.setBackgroundDrawable(new BitmapDrawable(bmpFromSD));
					progressBar.setVisibility(View.GONE);
				}else{
				// A non-null return value is used right away below. The callback receives the
				// loaded drawable and saves its bitmap to FileCache under the same URL, so a later
				// visit to this page takes the FileCache branch above.
				Drawable cachedImage = asyncImageLoader.loaDrawable(imgUrl,new AsyncImageLoader.ImageCallBack() {
					public void imageLoaded(Drawable imageDrawable) {
						Bitmap bitmap =drawToBmp(imageDrawable);
						FileCache fileCache = FileCache.getInstance();
						fileCache.savaBmpData(imgUrl, bitmap);
						ImageView imageViewByTag = null;
						// Only a non-null bitmap resolves the view. A null bitmap leaves
						// imageViewByTag null, so the sizing below is skipped and the progress bar
						// stays visible.
						if(bitmap!=null){
							imageViewByTag = (ImageView) imageView.findViewWithTag(imgUrl);
							imageViewByTag.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bitmap.getHeight()));
						}
						if(imageViewByTag!=null){
							// Both branches size the view to the screen width; the non-Wi-Fi
							// branch also switches the scale type to MATRIX.
							if(isWifi(PostBarImageShow.this)){
								//获取屏幕的宽度
								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(dm);
								int sW = dm.widthPixels;
								int height = sW * bitmap.getHeight() / bitmap.getWidth();
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageViewByTag.getLayoutParams();
								lp.height = height;
								lp.width = dm.widthPixels;
								imageViewByTag.setLayoutParams(lp);
							
								imageViewByTag.setBackgroundDrawable(new BitmapDrawable(bitmap));
								bar.setVisibility(View.INVISIBLE);
							}else{
								//获取屏幕的宽度
								if(bitmap!=null){
									imageViewByTag.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									int sW = dm.widthPixels;
									int height = sW * bitmap.getHeight() / bitmap.getWidth();
									LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageViewByTag.getLayoutParams();
									lp.height = height;
									lp.width = dm.widthPixels;
									imageViewByTag.setLayoutParams(lp);
								
									imageViewByTag.setBackgroundDrawable(new BitmapDrawable(bitmap));
									
									imageViewByTag.setScaleType(ImageView.ScaleType.MATRIX);
									bar.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
				});
				
				// A drawable returned directly is shown at once, with the same width-based sizing,
				// instead of waiting for the callback.
				if (cachedImage != null) {
					if(isWifi(PostBarImageShow.this)){
						Bitmap bitmap = drawToBmp(cachedImage);
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bitmap.getHeight()));
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int sW = dm.widthPixels;
						int height = sW * bitmap.getHeight() / bitmap.getWidth();
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						lp.height = height;
						lp.width = dm.widthPixels;
						imageView.setLayoutParams(lp);
						imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}else{
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						Bitmap bitmap = drawToBmp(cachedImage);
						//获取屏幕的宽度
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int sW = dm.widthPixels;
						int height = sW * bitmap.getHeight() / bitmap.getWidth();
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						lp.height = height;
						lp.width = dm.widthPixels;
						imageView.setLayoutParams(lp);
						
						imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
					progressBar.setVisibility(View.INVISIBLE);
					}
				}
			}else{
				Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
				if(bmpFromSD!=null){
						ImageView imageViewByTag = (ImageView) imageView.findViewWithTag(imgUrl);
						imageViewByTag.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bmpFromSD.getHeight()));
						//获取屏幕的宽度
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int sW = dm.widthPixels;
						int height = sW * bmpFromSD.getHeight() / bmpFromSD.getWidth();
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageViewByTag.getLayoutParams();
						lp.height = height;
						lp.width = dm.widthPixels;
						imageViewByTag.setLayoutParams(lp);
						imageViewByTag.setBackgroundDrawable(new BitmapDrawable(bmpFromSD));
						progressBar.setVisibility(View.INVISIBLE);
				}else{
					// Offline with nothing cached, the spinner is removed and the page stays
					// empty.
					progressBar.setVisibility(View.GONE);
				}
			}
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}
	}
	//转换Drawable为Bitmap
	public Bitmap drawToBmp(Drawable d){
		Bitmap bitmap = null;
		BitmapDrawable bd = null;
		if(d!=null){
		// Only a BitmapDrawable is accepted, because any other Drawable type makes this cast throw
		// ClassCastException. Null input returns null.
		bd = (BitmapDrawable) d;
		bitmap = bd.getBitmap();
		}
		return bitmap;
	}
	/**
	 * True only when an active network exists and reports itself as available.
	 */
	public boolean checkConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo == null) {
			return false;
		} else {
			return networkInfo.isAvailable();
		}
	}
	
	public boolean isWifi(Context mContext) {  
       ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
       NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
       // Compares the active network's type name with "WIFI"; having no active network counts as
       // not Wi-Fi.
       if (activeNetInfo != null && activeNetInfo.getTypeName().equals("WIFI")) {  
           return true;  
       }  
       return false;  
	} 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
