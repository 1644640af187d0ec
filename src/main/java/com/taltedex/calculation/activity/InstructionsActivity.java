/*
 * Shows a fixed instructions layout. It takes its screen orientation from an optional Intent extra
 * and its status bar style from the theme mode and skin colour, and closes with an exit animation.
 */
package com.taltedex.calculation.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.taltedex.calculation.R;
import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.skin.BaseActivity;
import com.taltedex.calculation.skin.SkinManager;
import app.adid.AppUtils;

public class InstructionsActivity extends BaseActivity implements View.OnClickListener{

	AppSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//屏幕方向
		Intent intent = getIntent();
		// "horizontal" requests landscape and any other value requests portrait. Without the
		// extra, no orientation is requested.
		if(null != intent){
			if(intent.hasExtra("orientation")){
				String orientation = intent.getStringExtra("orientation");
				if(orientation.equals("horizontal")){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		settings = new AppSettings(this);

		// The two calls differ only in the flag, which follows isThemeMode. The colour comes from
		// SkinManager under the name title_bg_color.
		if(settings.isThemeMode()){
			AppUtils.setStatusBarStyle(this, SkinManager.getInstance()
					.getSkinColor("title_bg_color", R.color.title_bg_color), true);
		}else{
			AppUtils.setStatusBarStyle(this, SkinManager.getInstance()
					.getSkinColor("title_bg_color", R.color.title_bg_color), false);
		}

		// The status bar is styled before the content view is inflated.
		setContentView(R.layout.activity_instructions_four);

		findViewById(R.id.btn_instruction).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_instruction:
				// The button reuses onBackPressed, so it gets the same finish and exit animation.
				onBackPressed();
				break;
		}
	}

}
