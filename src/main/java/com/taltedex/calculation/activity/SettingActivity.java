/*
 * Settings screen. Three switch images reflect and toggle the voice, shake and horizontal flags in
 * AppSettings, using skin drawables. A slider stores a count from 1 up in SharedPreferences and
 * mirrors it in a static field. Rows open web pages, other activities or the app market. Five taps
 * on the title reveal version, channel and device ids. The update check posts to a server on a
 * background thread and reports back through messageHandler on the main thread.
 */
package com.taltedex.calculation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calculation.R;
import com.taltedex.calculation.WebViewActivity;
import app.model.ApiUrls;
import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.skin.BaseActivity;
import com.taltedex.calculation.skin.SkinManager;
import com.taltedex.calculation.utils.AppInfoUtil;
import com.taltedex.calculation.utils.DeviceIdUtil;
import app.adid.AppUtils;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements
		OnClickListener {

	protected ImageView voiceButton;
	protected ImageView shakeButton;
	protected ImageView scienceButton;
	AppSettings settings;

	/**
	 * Becomes "horizontal" only when the launching Intent says so. It is forwarded to
	 * InstructionsActivity so that screen opens in the same orientation.
	 */
	private String orientation = "vertical";
	private TextView adjustNumberText;
	protected SeekBar seekBar;
	/**
	 * Static, so other code can read the latest value without this activity. setupAdjustNumber
	 * sets it to the stored value capped at 10, and each slider move sets it to progress + 1.
	 */
	public static int adjustNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//屏幕方向
		Intent intent = getIntent();
		if(null != intent){
			if(intent.hasExtra("orientation")){
				// This local shadows the field, so the field is set explicitly through
				// this.orientation.
				String orientation = intent.getStringExtra("orientation");
				if(orientation.equals("horizontal")){
					this.orientation = "horizontal";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		settings = new AppSettings(this);

		if(settings.isThemeMode()){
			AppUtils.setStatusBarStyle(this, SkinManager.getInstance()
					.getSkinColor("title_bg_color", R.color.title_bg_color), true);
		}else{
			AppUtils.setStatusBarStyle(this, SkinManager.getInstance()
					.getSkinColor("title_bg_color", R.color.title_bg_color), false);
		}

		setContentView(R.layout.activity_setting);

		findViewById(R.id.btn_return).setOnClickListener(this);

		voiceButton = (ImageView) findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(this);
		shakeButton = (ImageView) findViewById(R.id.btn_shake);
		shakeButton.setOnClickListener(this);
		scienceButton = (ImageView) findViewById(R.id.science_default);
		scienceButton.setOnClickListener(this);

		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		findViewById(R.id.use_instructions).setOnClickListener(this);
		findViewById(R.id.setting_update).setOnClickListener(this);
		findViewById(R.id.good_dialog).setOnClickListener(this);
		findViewById(R.id.privacy_policy).setOnClickListener(this);
		findViewById(R.id.feed_back_layout).setOnClickListener(this);
		findViewById(R.id.personal_infor_layout).setOnClickListener(this);
		findViewById(R.id.third_party_info_layout).setOnClickListener(this);

		agreementLayout = (RelativeLayout)findViewById(R.id.agreement_layout);
		agreementLayout.setOnClickListener(this);

		// Each switch image starts as the open or close drawable that matches its stored flag.
		// onClick flips both the image and the flag.
		if (settings.isVoice()) {
			voiceButton.setBackground(SkinManager.getInstance()
					.getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
		} else {
			voiceButton.setBackground(SkinManager.getInstance()
					.getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
		}

		if (settings.isShake()) {
			shakeButton.setBackground(SkinManager.getInstance()
					.getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
		} else {
			shakeButton.setBackground(SkinManager.getInstance()
					.getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
		}

		if (settings.isHorizontal()) {
			scienceButton.setBackground(SkinManager.getInstance()
					.getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
		} else {
			scienceButton.setBackground(SkinManager.getInstance()
					.getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
		}

		seekBar = (SeekBar) findViewById(R.id.seek_bar_number);
		adjustNumberText = (TextView) findViewById(R.id.adjust_number);

		// Must come after seekBar and adjustNumberText are found, since it uses both.
		setupAdjustNumber();

		try {
			// Shows "V" followed by versionName; if the package lookup fails, it shows "unknown".
			tv_version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			tv_version.setText("unknown");
		}

		setupVersionInfo();
	}

	private RelativeLayout agreementLayout;

	private void setupVersionInfo(){

		final RelativeLayout appInfoLayout = (RelativeLayout) findViewById(R.id.app_info_layout);
		final TextView appInfoText = (TextView) findViewById(R.id.app_info_text);

		TextView titleText = (TextView) findViewById(R.id.title_text);

		// Index 1 is shown as uuid and index 0 as idType. A null result or fewer than two entries
		// leaves ids empty.
		final String[] deviceInfo = DeviceIdUtil.getDeviceIdentity(SettingActivity.this);
		String ids = "";
		if(null != deviceInfo && deviceInfo.length > 1){
			ids = "uuid：" + deviceInfo[1] + "\nidType：" + deviceInfo[0];
		}

		final String finalIds = ids;

		// Hidden until the title has been tapped five times.
		appInfoLayout.setVisibility(View.GONE);
		titleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickCount is never reset, so the fifth tap and every later tap show the panel
				// and rebuild its text.
				clickCount++;
				if(clickCount >= 5){
					appInfoLayout.setVisibility(View.VISIBLE);

					String text = "VersionCode : " + AppInfoUtil.getVersionCode()
							+ "\nVersionName : "+AppInfoUtil.getVersionName()
							+"\n渠道 : "+ AppInfoUtil.getChannel()
							+ "\n"+finalIds;

					appInfoText.setText(text);

				}
			}
		});

	}

	private int clickCount = 0;

	private void setupAdjustNumber(){
		// Returns 10 when nothing has been stored yet.
		final SharedPreferences prefs = getSharedPreferences("adjustNumber", MODE_PRIVATE);
		int number = prefs.getInt("adjust_number", 10);
		// Values above 10 are capped: stored 15 shows 10, while stored 4 shows 4.
		adjustNumber = number > 10 ? 10 : number;
		adjustNumberText.setText(String.valueOf(adjustNumber));
		// Progress is one less than the number, so 10 maps to progress 9.
		seekBar.setProgress(adjustNumber-1);
		// The listener is attached after setProgress, so the initial position does not trigger a
		// write.
		seekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Every change updates the static field, the label and the preference;
						// apply writes asynchronously.
						adjustNumber = progress + 1;
						adjustNumberText.setText(String.valueOf(adjustNumber));
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("adjust_number", progress + 1);
						editor.apply();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SettingActivity.this.finish();
		// Sets the exit animation after the activity finishes.
		overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
	}

	@Override
	public void onClick(final View view) {

		switch (view.getId()) {
			case R.id.agreement_layout://用户协议
				WebViewActivity.start(this, "http://www.calc-app.example/agreement/userAgreement.html");
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
				break;
			case R.id.personal_infor_layout:
				// The base URL is joined directly to "source=", so it must already end with the
				// query separator. The channel comes from the BaiduMobAd_CHANNEL manifest
				// metadata.
				WebViewActivity.start(this,
						ApiUrls.getPersonalInfoUrl()
								+"source="+ AppUtils.readMetaData(SettingActivity.this, "BaiduMobAd_CHANNEL")
								+ "&aidx=35_");
				break;
			case R.id.third_party_info_layout:
				WebViewActivity.start(this,
						ApiUrls.getPartnersInfoUrl()
								+"source="+ AppUtils.readMetaData(SettingActivity.this, "BaiduMobAd_CHANNEL")
								+ "&aidx=35_");
				break;
			case R.id.btn_return:
				onBackPressed();
				break;
			case R.id.btn_voice:
				// Reads the current flag, then shows the opposite drawable and stores the opposite
				// value. Shake and horizontal follow the same pattern below.
				if (settings.isVoice()) {
					voiceButton.setBackground(SkinManager.getInstance()
							.getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
					settings.setVoice(false);
				} else {
					voiceButton.setBackground(SkinManager.getInstance()
							.getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
					settings.setVoice(true);
				}
				break;
			case R.id.btn_shake:
				if (settings.isShake()) {
					shakeButton.setBackground(SkinManager.getInstance()
							.getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
					settings.setShake(false);
				} else {
					shakeButton.setBackground(SkinManager.getInstance()
							.getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
					settings.setShake(true);
				}
				break;
			case R.id.science_default:
				if (settings.isHorizontal()) {
					scienceButton.setBackground(SkinManager.getInstance()
							.getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
					settings.setHorizontal(false);
				} else {
					scienceButton.setBackground(SkinManager.getInstance()
							.getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
					settings.setHorizontal(true);
				}
				break;
			case R.id.feed_back_layout://意见反馈
				startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
				break;
			case R.id.use_instructions://使用方法
				Intent intent = new Intent(SettingActivity.this,
						InstructionsActivity.class);
				intent.putExtra("orientation", orientation);
				startActivity(intent);
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
				break;
			case R.id.setting_update://版本更新
				checkUpdate("http://www.calc-app.example:8080/app/AppUpdate");
				break;
			case R.id.privacy_policy://隐私政策
				WebViewActivity.start(this,
						ApiUrls.getPrivacyUrl()
								+"source="+ AppUtils.readMetaData(SettingActivity.this, "BaiduMobAd_CHANNEL")
								+ "&aidx=35_");
				break;
			case R.id.good_dialog://给好评
				// Stores openCount 3 and clickComment true under "comment_event" before the market
				// opens.
				SharedPreferences sharedPreferences = SettingActivity.this.getSharedPreferences(
						"comment_event", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("openCount", 3);
				editor.putBoolean("clickComment", true);
				editor.apply();
				AppUtils.openAppMarket(SettingActivity.this);
				break;
		}
	}

	/**
	 * Created during construction on the main thread, so it handles messages on the main looper.
	 * Codes: 45 shows the failure toast, 50 the no-update toast, and 55 opens the app market.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 45:
					Toast.makeText(SettingActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
					break;
				case 50:
					Toast.makeText(SettingActivity.this, R.string.no_update, Toast.LENGTH_SHORT).show();
					break;
				case 55:
					AppUtils.openAppMarket(SettingActivity.this);
					break;
			}
			// Returning true marks each message as handled, including unknown codes.
			return true;
		}
	});

	protected void checkUpdate(final String url) {
		// Each tap starts a new thread, because network calls cannot run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL address = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) address.openConnection();
					// Connecting gives up after 2 seconds and reading after 3 seconds; either
					// timeout lands in the catch.
					conn.setConnectTimeout(2000);
					conn.setReadTimeout(3000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setInstanceFollowRedirects(true);
					conn.setRequestProperty("Charset", "utf-8");
					int version = AppUtils.getVersionCode(SettingActivity.this);
					String aidx = "aidx=35_";
					String packageName = "&apkname=" + getPackageName();
					String curVersion = "&currentversion=" + version;
					// For version code 12 and package name p, the body is
					// "aidx=35_&apkname=p&currentversion=12".
					String postString = aidx + packageName + curVersion;
					// writeBytes writes one byte per char, so the string length equals the byte
					// count sent.
					conn.setRequestProperty("Content-Length",
							String.valueOf(postString.length()));
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.connect();
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					dos.writeBytes(postString);
					dos.flush();
					dos.close();
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) { // 服务器返回状态码
						InputStream inStream = conn.getInputStream();  // 服务器返回输入流
						byte[] buffer = new byte[1024];
						int len = 0;
						StringBuilder sb = new StringBuilder();
						while ((len = inStream.read(buffer)) != -1) {
							// Each chunk is decoded separately with the platform default charset.
							sb.append(new String(buffer, 0, len));
						}
						inStream.close();
						JSONObject data = new JSONObject(sb.toString());    // 将服务器的返回信息封装成json
						// optInt gives 0 when "isUpdate" is missing or not a number, which counts
						// as no update. Only 1 opens the market.
						int result = data.optInt("isUpdate");
						if (result == 1) {
							messageHandler.sendEmptyMessage(55);
						} else {
							messageHandler.sendEmptyMessage(50);
						}
					} else {
						messageHandler.sendEmptyMessage(45);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(45);
				}
			}
		}).start();
	}

}
