/*
 * Asks the user to confirm a phone call to the number in the intent's telNum extra. OK registers a
 * call-state listener and then starts an ACTION_CALL intent, while Cancel or any touch closes the
 * screen. The listener and the OK handler share the isCalled flag. When the call state returns to
 * idle and the top task's activity is the in-call screen, the listener relaunches this activity's
 * intent with isGoBack set. onCreate finishes at once on seeing that flag.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.eldafen.yicheng.R;

import java.util.List;

public class UPhoneActivity extends Activity {
	Button btnOK, btnCancel;
	TelephonyManager tm;
	PhoneStateListener telLis;
	String telNum;
	boolean isGoBack=false, isCalled=false, isEnd=false;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_u_tel);
		
		btnOK = (Button)findViewById(R.id.btnOK);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		Log.w("ActvTel", " -- onCreate");	
		
		Intent it = getIntent();
		telNum = it.getStringExtra("telNum");
		// isGoBack defaults to false, so only the relaunch from the listener takes the finish
		// branch and skips wiring the buttons.
		isGoBack = it.getBooleanExtra("isGoBack", false);
		if(isGoBack){
			Log.w("ActvTel", " -- isGoBack --> finish()");
			finish();
		}else{	
			btnOK.setOnClickListener(ls);
			btnCancel.setOnClickListener(ls);
		}		
	}
	
	View.OnClickListener ls = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==btnOK.getId()){
				// The flag is set before dialing so that the first idle state reported after the
				// call is acted on. The listener is registered before the call intent is started.
				isCalled = true;
				setPhoneStateListener();
				dial(telNum);
			}else{
				finish();
			}
		}
	};
	
	private void setPhoneStateListener(){
		telLis = new MyPhoneStateListener();
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);		 
		tm.listen(telLis, PhoneStateListener.LISTEN_CALL_STATE);
		
	}
	
	public void dial(String telNum) {
		Log.w("ActvTel", " -- telNum: "+telNum);
		Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telNum));
		startActivity(it);
		// The screen closes as soon as the call intent is sent; the listener is not unregistered
		// here.
		finish();
	}
	
	class MyPhoneStateListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					if(isCalled)
					{
						ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
						// Only the first running task is asked for. Its top activity's class name
						// is compared, ignoring case, with the in-call screen's name.
						List<ActivityManager.RunningTaskInfo> forGroundActv = am.getRunningTasks(1);
						ActivityManager.RunningTaskInfo currentActv = forGroundActv.get(0);
						String actvName = currentActv.topActivity.getClassName();
						if("com.android.phone.InCallScreen".equalsIgnoreCase(actvName)){
							// Clearing the flag makes later idle events fall through, so each dial
							// leads to at most one relaunch.
							isCalled = false;
							Intent it = getIntent();
							it.setAction(Intent.ACTION_MAIN);  
							it.putExtra("isGoBack", true);  
							startActivity(it);  
							
							Log.w("ActvTel", " -- CALL_STATE_IDLE -->Over ");
						}						
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.w("ActvTel", " -- CALL_STATE_OFFHOOK ");
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Log.w("ActvTel", " -- CALL_STATE_RINGING ");
					break;
			}
			
			super.onCallStateChanged(state, incomingNumber);
		}
		
	};

	@Override
	public boolean onTouchEvent(MotionEvent motionevent)
	{
		finish();
		return true;
	}
}
