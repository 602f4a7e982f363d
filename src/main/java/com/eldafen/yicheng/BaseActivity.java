package com.eldafen.yicheng;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that knows the signed-in account: user is read from the preferences
 * "PatrolerInfo" (key "USER", "" when nobody signed in) before a subclass's onCreate goes on.
 */
public class BaseActivity extends Activity {
	protected String	user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = getSharedPreferences("PatrolerInfo", MODE_PRIVATE).getString("USER", "");
	}
}
