/*
 * Drives a 60-second countdown on a get-code button. Each one-second tick shows the remaining
 * seconds and keeps the button disabled. At the end the text is reset, and the button is
 * re-enabled only when the phone field passes MatcherUtils.isMobileNO. isCount is true from
 * Start() until the countdown finishes.
 */
package com.eldafen.yicheng.common;

import android.os.CountDownTimer;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * 验证码倒计时器
 */
public class YhCountTimer {

	private Button btn_getCode;
	private YhEditText edCode, edPhone;
	private boolean isCount;

	public static String GetSystime() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = c.getTime();
		String systime = df.format(date);
		return systime;
	}

	public YhCountTimer(Button btn, YhEditText edcode, YhEditText edphone) {
		btn_getCode = btn;
		edCode = edcode;
		edPhone = edphone;
	}

	private YwpCountTimerIN timerIN;

	public void Start() {
		timerIN = new YwpCountTimerIN(60 * 1000, 1000);
		timerIN.start();
		isCount = true;
	}

	public boolean isCount() {
		return isCount;
	}

	public void cancel() {
		if (timerIN != null)
			timerIN.cancel();
	}

	class YwpCountTimerIN extends CountDownTimer {

		public YwpCountTimerIN(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_getCode.setText("获取验证码");
			if (MatcherUtils.isMobileNO(edPhone.getText().toString())) {
				btn_getCode.setEnabled(true);
			} else {
				btn_getCode.setEnabled(false);
			}

			isCount = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished is divided down to whole seconds, so 59400 ms shows as 59s.
			btn_getCode.setText("剩下" + millisUntilFinished / 1000 + "s");
			btn_getCode.setEnabled(false);
			edCode.setEnabled(true);

		}
	}
}
