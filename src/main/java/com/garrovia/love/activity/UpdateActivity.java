/*
 * Shows an update prompt using the version name, release notes, download URL and version code from
 * the launching Intent. One button opens the URL in an external viewer; the other closes the
 * prompt and, if the checkbox is ticked, first stores the offered version code in private
 * preferences.
 */
package com.garrovia.love.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrovia.love.R;

public class UpdateActivity extends BaseActivity {

	private TextView versionName;
	private TextView updateInfo;
	private CheckBox checkBox;
	private String url;
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		// Makes the window background transparent, so only the layout's own content is drawn over
		// the screen below.
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		initView();
		String version = getIntent().getStringExtra("versionName");
		String info = getIntent().getStringExtra("updateInfo");
		url = getIntent().getStringExtra("url");
		// Defaults to 0 when the caller supplies no code.
		code = getIntent().getIntExtra("code", 0);
		versionName.setText(version);
		updateInfo.setText(info);

	}

	private void initView() {
		versionName = (TextView) findViewById(R.id.version);
		updateInfo = (TextView) findViewById(R.id.update_info);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
	}

	public void updateLater(View view) {
		if (checkBox.isChecked()) {
			SharedPreferences sp = getSharedPreferences("sharedpreferences_other", Context.MODE_PRIVATE);
			// commit writes synchronously before finish, storing the code under "version" in
			// "sharedpreferences_other".
			sp.edit().putInt("version",code).commit();
		}
		this.finish();
	}

	public void update(View view) {
        try
        {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
        }
        catch (Exception e)
        {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.example"));
			startActivity(intent);
        }
		
		this.finish();
	}

}
