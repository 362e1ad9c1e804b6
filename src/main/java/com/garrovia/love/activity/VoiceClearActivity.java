/*
 * Offers two buttons: btn_male returns result code 2 with a "clear" extra set to true on the
 * launching intent, while sex_cancel closes without setting a result.
 */
package com.garrovia.love.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.garrovia.love.R;

public class VoiceClearActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_male;
	private Button sex_cancel;
	private Intent lastIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_voice);

		lastIntent = getIntent();

		initButtons();
	}

	private void initButtons() {
		btn_male = (Button) findViewById(R.id.btn_male);
		sex_cancel = (Button) findViewById(R.id.sex_cancel);

		btn_male.setOnClickListener(this);
		sex_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_male:
			lastIntent.putExtra("clear", true);
			setResult(2, lastIntent);
			finish();
			break;

		case R.id.sex_cancel:
			finish();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes, such as taps outside the buttons, also close the
		// activity without setting a result.
		finish();
		return super.onTouchEvent(event);
	}
}
