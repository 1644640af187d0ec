/*
 * Launch screen that decides between the first-run agreement dialog and going straight to
 * ScienceFragment. onCreate resets the start counter and loads the agreement flag. If the
 * agreement is pending, a non-cancelable dialog is shown. Accepting clears the flag, reruns
 * App.onCreate, updates the skin file, and opens ScienceFragment. Declining either closes the
 * screen or, for one channel id, offers visitor mode. If there is no agreement to show, the skin
 * file is updated and ScienceFragment opens after a 10 ms delay.
 */
package com.taltedex.calculation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.model.ApiUrls;
import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.utils.PrivacyDialogUtil;
import com.taltedex.calculation.view.AgreementDialog;

import app.adid.AppUtils;

public class StartActivity extends Activity {
    private Handler handler;

    /**
     * Static and assigned in onCreate before the dialog can appear, so the accept listener always
     * finds it set.
     */
    static AppSettings agreementPrefs;

    /**
     * The dialog cannot be dismissed by a back press or an outside touch, so the user has to
     * choose one of its two buttons.
     */
    private void showAgreementDialog(final Context context) {

        final AgreementDialog dialog = new AgreementDialog(context, R.style.customAlertDialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.agreement_dialog_layout, null);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView agreementText = layout.findViewById(R.id.agreement_text);

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.openWebPage(context, "http://www.calculator.example/userAgreement.html");
            }
        });
        TextView secretText = layout.findViewById(R.id.secret_text);
        secretText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel read from the manifest meta-data is sent as the source parameter of
                // the privacy page, followed by a fixed aidx value.
                String channelNum = AppUtils.readMetaData(context, "BaiduMobAd_CHANNEL");
                String url = ApiUrls.getPrivacyUrl() + "source=" + channelNum + "&aidx=35_";
                WebViewActivity.openWebPage(context, url);
            }
        });

        TextView positiveButton = layout.findViewById(R.id.dialog_ok);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理确认按钮点击事件
                agreementPrefs.setShowAgreement(false);
                // The flag is cleared before this and before App.onCreate is called again, so the
                // agreement is not shown on the next launch and App's setup no longer stops early.
                dialog.dismiss();
                // Rerunning App.onCreate now carries out AppInitUtil setup; it also repeats the
                // skin manager setup and reassigns App's static context and instance.
                App.getInstance().onCreate();
                PrivacyDialogUtil.updateSkinFile(context);
                Intent intent = new Intent(StartActivity.this, ScienceFragment.class);
                StartActivity.this.startActivity(intent);
                StartActivity.this.finish();
                // Called right after startActivity and finish, so the custom animations apply to
                // this change of screen.
                StartActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        TextView negativeButton = layout.findViewById(R.id.dialog_cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理取消按钮点击事件
                dialog.dismiss();
                // One specific channel id gets the visitor-mode dialog instead of closing; every
                // other channel just finishes this activity.
                String channelNum = AppUtils.getChannelId(StartActivity.this);

                if (channelNum.equals("samsung")) {
                    PrivacyDialogUtil.showVisitorModeDialog(StartActivity.this);
                } else {
                    finish();
                }
            }
        });
        dialog.show();// 显示对话框

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = Color.parseColor("#ffffff");
        AppUtils.setStatusBarStyle(this, color, true);
        setContentView(R.layout.start_activity_layout);
        // Resetting the shared counter here means each pass through the launch screen starts
        // counting from zero.
        App.startCount = 0;
        StartActivity.agreementPrefs = new AppSettings(this);

        if (agreementPrefs.isShowAgreement()) {
            showAgreementDialog(this);
        } else {
            // The skin file is updated before the next screen opens, the same as in the accept
            // path of the dialog.
            PrivacyDialogUtil.updateSkinFile(this);
            // A Handler built without a looper binds to the current thread, which here is the UI
            // thread, so the runnable can start an activity.
            handler = new Handler();
            // The 10 ms delay lets onCreate finish and the layout get posted before this screen is
            // replaced.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(StartActivity.this, ScienceFragment.class);
                    StartActivity.this.startActivity(intent);
                    StartActivity.this.finish();
                    StartActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }
            }, 10);
        }
    }
}
