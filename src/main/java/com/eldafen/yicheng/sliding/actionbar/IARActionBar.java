/*
 * Custom title bar that inflates iar_action_bar into a LinearLayout and wires its clicks. The
 * right image opens SeachButtonActivity, and the Sweep text opens the zxing CaptureActivity. The
 * right text opens MyCollectActivity when islogin is "1", and otherwise PersonLoginActivity with
 * extra type "1". The arrow forwards to an OnBackClickListener. Host screens keep islogin current
 * through setIslogin, and they reveal the optional views with the three no-argument visibility
 * methods.
 */
package com.eldafen.yicheng.sliding.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.ui.MyCollectActivity;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.ui.search.SeachButtonActivity;

public class IARActionBar extends LinearLayout implements View.OnClickListener {
	private TextView iar_center_title;
	private ImageView mIvArrow,iar_right_img;
	private TextView Sweep, iar_right_tv;

	private String mTitle;

	private OnBackClickListener mOnBackClickListener;
	private OnMenuClickListener mOnMenuClickListener;
	private String islogin = "";
	public Context context;
	public Activity activity;

	public IARActionBar(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and attaches listeners. The context must be an
	 * Activity, because the cast throws otherwise and every click handler starts activities
	 * through it.
	 */
	public IARActionBar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.activity = (Activity) context;
		context.obtainStyledAttributes(attrs, R.styleable.IARActionBar);

		View titieView = LayoutInflater.from(context).inflate(R.layout.iar_action_bar, null);
		addView(titieView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mIvArrow = (ImageView) titieView.findViewById(R.id.iar_acitonbar_title_arrows);
		iar_right_img = (ImageView) titieView.findViewById(R.id.iar_right_img);
		iar_right_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity,SeachButtonActivity.class);
				activity.startActivity(it);
			}
		});
		iar_right_tv = (TextView) titieView.findViewById(R.id.iar_right_tv);
		Sweep = (TextView) titieView.findViewById(R.id.Sweep);
		Sweep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
        		Intent it = new Intent(activity, CaptureActivity.class);
				activity.startActivity(it);
			}
		});
		iar_right_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 	
				// Any value other than "1", including the initial empty string or null, sends the
				// user to the login screen with type "1".
				if (islogin != null &&  islogin.equals("1")) {
					Intent it = new Intent(activity, MyCollectActivity.class);
					activity.startActivity(it);
				}else{
					Intent it = new Intent(activity, PersonLoginActivity.class);
					it.putExtra("type", "1");
					activity.startActivity(it);
				}
				
			}
		});
		iar_center_title = (TextView) titieView.findViewById(R.id.iar_center_title);
		iar_center_title.setText(mTitle);

		mIvArrow.setOnClickListener(this);
	}
	/**
	 * Read only when the right text is clicked, so the value set most recently before the click
	 * decides where it navigates.
	 */
	public void setIslogin(String islogin) {
		this.islogin = islogin;
	}
	
	public void setTitle(String title) {
		iar_center_title.setText(title);
	}
	 
	/**
	 * A no-argument overload, separate from View.setVisibility(int). It only shows the right
	 * image, and nothing in this class hides it again.
	 */
	public  void setVisibility(){
		 iar_right_img.setVisibility(View.VISIBLE);
	}
	public  void setTextViewVisibility(){
		 iar_right_tv.setVisibility(View.VISIBLE);
	}
	
	public  void setSweepVisibility(){
		Sweep.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Only the arrow uses this class as its listener; the other views have their own anonymous
	 * listeners. A tap on the arrow does nothing until setOnBackClickListener has been called.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iar_acitonbar_title_arrows:
			if (mOnBackClickListener != null) {
				mOnBackClickListener.onBackClick();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置返回监听器
	 * 
	 * @param onBackClickListener
	 */
	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		this.mOnBackClickListener = onBackClickListener;
	}

	/**
	 * 设置菜单监听器
	 * 
	 * @param onMenuClickListener
	 */
	public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
		this.mOnMenuClickListener = onMenuClickListener;
	}

}
