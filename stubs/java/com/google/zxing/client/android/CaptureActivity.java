// Stand-in for the ZXing barcode scanner's CaptureActivity: there is no camera, so it only says what it stands in for.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("Stand-in for the barcode scanner: no camera here.");
		setContentView(text);
	}
}
