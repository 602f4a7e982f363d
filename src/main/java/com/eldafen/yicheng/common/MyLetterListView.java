/*
 * Draws the letters A to Z in equal bands down the view and turns touches into letter choices. A
 * down or move event over a new letter highlights it, shades the background and reports that
 * letter to the listener once. Any other action clears the highlight and the shade. The field
 * choose is the state that touch handling writes and onDraw reads.
 */
package com.eldafen.yicheng.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的A-Z字母索引，触摸到的字母交给OnTouchingLetterChangedListener
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds the index of the highlighted letter, or -1 for none. onDraw colours and bolds only
	 * that entry.
	 */
	private int choose = -1;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal share of the height. A 520 px tall view gives 20 px per
		// letter.
		float cell = (float) getHeight() / LETTERS.length;
		// The text is 80% of a band, capped at 14 dp so that tall views don't draw oversized
		// letters.
		paint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().density));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#33B5E5") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			// The baseline sits 80% of the way down each band.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the touch height to a band. In a 520 px view, y = 105 gives 105 / 520 * 26 = 5.25,
		// truncated to 5, which is F. Touches past the bottom edge give 26 or more and are skipped
		// below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x40000000);
			// Comparing with choose makes the listener fire once per letter change rather than on
			// every move event.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		// Up, cancel and any other action end the selection, so the next down event reports its
		// letter again even if it is the same one.
		default:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep arriving here.
		return true;
	}
}
