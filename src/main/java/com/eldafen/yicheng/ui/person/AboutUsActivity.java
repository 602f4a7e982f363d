/*
 * Shows the installed version name after 版本： and closes with a slide animation when the title
 * bar's left button is pressed.
 */
package com.eldafen.yicheng.ui.person;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldafen.yicheng.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView version = (TextView) findViewById(R.id.about_version);
		// Looks up this app's own package. If the lookup fails, the version text keeps its value
		// from the layout.
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText("版本：" + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Button back = (Button) findViewById(R.id.title_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Applied right after finish so the close uses the guide slide animations.
				overridePendingTransition(R.anim.guide_slide_in, R.anim.guide_slide_out);
			}
		});
	}
}
