package com.pi.app.print;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picks a number in a range: "-" and "+" buttons around the value. A change made with the buttons
 * is passed to the listener.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private Button mDecrementButton;
	private Button mIncrementButton;
	private TextView mText;
	private int mStart = 0;
	private int mEnd = 0;
	private int mCurrent = 0;
	private OnChangedListener mListener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mDecrementButton = new Button(context);
		mDecrementButton.setText("-");
		mDecrementButton.setOnClickListener(this);
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mText.setTextSize(18);
		mIncrementButton = new Button(context);
		mIncrementButton.setText("+");
		mIncrementButton.setOnClickListener(this);
		addView(mDecrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mIncrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		updateView();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the smallest and largest value; the current value is kept inside.
	 */
	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		setCurrent(mCurrent);
	}

	/**
	 * Sets the value, kept inside the range, without telling the listener.
	 */
	public void setCurrent(int current) {
		mCurrent = Math.max(mStart, Math.min(mEnd, current));
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	public void onClick(View v) {
		int oldVal = mCurrent;
		setCurrent(v == mIncrementButton ? mCurrent + 1 : mCurrent - 1);
		if (mCurrent != oldVal && mListener != null) {
			mListener.onChanged(this, oldVal, mCurrent);
		}
	}

	private void updateView() {
		mText.setText(String.valueOf(mCurrent));
		mDecrementButton.setEnabled(mCurrent > mStart);
		mIncrementButton.setEnabled(mCurrent < mEnd);
	}
}
