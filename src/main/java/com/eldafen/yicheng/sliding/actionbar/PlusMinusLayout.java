/*
 * Compound stepper view that inflates plus_minus_layout, with plus and minus buttons beside a
 * number text. It keeps no count of its own. A click only forwards to the registered
 * OnPlusClickListener or OnMinusClickListener, and the caller must push the new value back through
 * setTitle for the display to change. The two-argument constructor is the only one that inflates
 * the views, so the one-argument form leaves them unset.
 */
package com.eldafen.yicheng.sliding.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldafen.yicheng.R;

public class PlusMinusLayout extends LinearLayout implements View.OnClickListener {
	private String number;
	private TextView selectview_number ;
	private Button plus_btn,minus_btn;

	
	private OnPlusClickListener mOnPlusClickListener;
	private OnMinusClickListener mOnMinusClickListener ;
	private BaseAdapter mNumberAdapter ;

	public PlusMinusLayout(Context context) {
		super(context);
	}

	public PlusMinusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		context.obtainStyledAttributes(attrs, R.styleable.IARActionBar);

		View titieView = LayoutInflater.from(context).inflate(R.layout.plus_minus_layout, null);
		addView(titieView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		plus_btn = (Button) titieView.findViewById(R.id.selectview_plus);
		minus_btn = (Button) titieView.findViewById(R.id.selectview_minus);
		plus_btn.setOnClickListener(this);
		minus_btn.setOnClickListener(this);
		selectview_number = (TextView)titieView.findViewById(R.id.selectview_number);
		selectview_number.setText(number);
	}
	
	/**
	 * Sets the displayed number. Despite its name, this is the only way the number text changes
	 * after construction.
	 */
	public void setTitle(String title) {
		selectview_number.setText(title);
	}
	

	/**
	 * Branches on the clicked view's id. A button whose listener is unset does nothing when
	 * clicked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectview_minus:
			if (mOnMinusClickListener != null) {
				mOnMinusClickListener.onMinusClick();
			}
			break;
		case R.id.selectview_plus:
			if (mOnPlusClickListener != null) {
				mOnPlusClickListener.onPlusClick();
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * 设置＋监听器
	 * 
	 * @param onPlusClickListener
	 */
	public void setOnPlusClickListener(OnPlusClickListener onPlusClickListener) {
		this.mOnPlusClickListener = onPlusClickListener;
	}
	
	/**
	 * 设置-监听器
	 * 
	 * @param onMinusClickListener
	 */
	public void setOnMinusClickListener(OnMinusClickListener onMinusClickListener) {
		this.mOnMinusClickListener = onMinusClickListener;
	}
	
	/**
	 * 设置数量Adapter
	 * 
	 * @param adapter
	 */
	public void setNumberAdapter(BaseAdapter adapter) {
		this.mNumberAdapter = adapter;
	}
}
