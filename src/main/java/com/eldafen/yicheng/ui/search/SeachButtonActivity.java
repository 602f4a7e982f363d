/*
 * Search entry screen. Tapping the search label sends the trimmed text to SeachListviewActivity as
 * the "name" extra and closes this screen, while empty text only shows a toast; the back icon or
 * any touch that no child view takes also closes it.
 */
package com.eldafen.yicheng.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldafen.yicheng.R;

/**
 * 搜索界面
 * 按钮搜索
 */
public class SeachButtonActivity extends Activity {
	
	private EditText reach_edit;
	private ImageView search_left_back;
	private TextView tv_search_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seach_button);
		
		search_left_back = (ImageView) findViewById(R.id.search_left_back);
		reach_edit = (EditText) findViewById(R.id.reach_edit);
		tv_search_right = (TextView) findViewById(R.id.tv_search_right);
	
		search_left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeachButtonActivity.this.finish();
			}
		});
		tv_search_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means whitespace-only input also counts as empty.
				if (reach_edit.getText().toString().trim().equals("")
						|| reach_edit.getText().toString().trim() == null) {
					Toast.makeText(SeachButtonActivity.this, "搜索条件不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(SeachButtonActivity.this, SeachListviewActivity.class);
					it.putExtra("name", reach_edit.getText().toString().trim());
					startActivity(it);
					// Finishing here means Back from the results skips this screen.
					SeachButtonActivity.this.finish();
				}
			}
		});
	}
	
	//点击屏幕取消
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent only receives touches that no view consumed, so taps on the input or the
		// buttons do not close the screen.
		finish();
		return true;
	}
	
}
