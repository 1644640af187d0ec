/*
 * Shows two consent dialogs, a privacy prompt and a visitor-mode choice, and refreshes the bundled
 * default skin file once the user agrees or picks a mode. Both dialogs lazily create the shared
 * static AppSettings, turn the bracketed policy and agreement titles in their text into links that
 * open WebViewActivity, and write consent flags from their button listeners. updateSkinFile copies
 * the default skin out of assets when it is missing or the saved theme version is below 6, then
 * clears or reloads the active skin through SkinManager.
 */
package com.taltedex.calculation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calculation.App;
import com.taltedex.calculation.R;
import com.taltedex.calculation.ScienceFragment;
import com.taltedex.calculation.WebViewActivity;
import com.taltedex.calculation.g.AppSettings;
import app.model.ApiUrls;
import com.taltedex.calculation.skin.SkinManager;
import com.taltedex.calculation.view.AgreementDialog;
import com.taltedex.calculation.view.LinkClickableSpan;

import app.adid.AppUtils;
import app.adid.AssetExtractor;

import java.io.File;
import java.io.IOException;

public class PrivacyDialogUtil {

    /**
     * Created from the first Context passed to any method here and reused afterwards, even if
     * later calls pass another Context.
     */
    static AppSettings settings = null;


    public static void updateSkinFile(Context context){

        if (settings == null) {
            settings = new AppSettings(context);
        }
        File f = context.getApplicationContext().getFilesDir();
        // The skin sits in the parent of the files directory, not inside it, under
        // SkinManager.defaultSkinName.
        File defaultFile = new File(f.getParent() + "/" + SkinManager.defaultSkinName);
        try {
            // Copies when the file is missing or the stored theme version is below 6; after a
            // successful copy the version is set to 6, so later calls skip copying while the file
            // exists.
            if(!defaultFile.exists() || settings.getThemeVersion() < 6 ){
                if ( AssetExtractor.copyAssetToFile(context, f.getParent()+"/", SkinManager.defaultSkinName)){
                    settings.setThemeVersion(6);
                    // In theme mode the skin is cleared; otherwise the skin file that SkinManager
                    // reports is reloaded if it exists.
                    if( settings.isThemeMode() ){
                        SkinManager.getInstance().clearSkin();
                    }else{
                        File skinFile = SkinManager.getInstance().getSkinFile(context);
                        if(skinFile != null && skinFile.exists()){
                            SkinManager.getInstance().loadSkin( skinFile.getPath() );
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void showPrivacyDialog(Context context) {

        if (settings == null) {
            settings = new AppSettings(context);
        }

        AgreementDialog dialog = new AgreementDialog(context, R.style.customAlertDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.visitor_dialog_layout, null);

        dialog.setContentView(contentView);
        // Neither a touch outside nor the back key closes this dialog, so only the two buttons
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView content = contentView.findViewById(R.id.content);
        SpannableString spannable = new SpannableString("若您想使用此功能，需要同意《隐私政策》和《服务协议》");
        // Offsets are character indices into the text above: 13–19 covers the six characters of
        // the bracketed privacy-policy title and 20–26 the service-agreement title, so they must
        // move with any change of wording.
        spannable.setSpan(new LinkClickableSpan(context) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                // The channel meta-data is added as the source parameter, followed by a fixed aidx
                // value.
                String url = ApiUrls.getPrivacyUrl() + "source=" + AppUtils.readMetaData(context, "BaiduMobAd_CHANNEL") + "&aidx=35_";
                WebViewActivity.openWebPage( context, url );
            }
        }, 13, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new LinkClickableSpan(context) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                WebViewActivity.openWebPage( context, "http://www.calc-app.example/ddn/ddnUserAgreement.html" );
            }
        }, 20, 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        content.setText(spannable);
        content.setMovementMethod(LinkMovementMethod.getInstance());//必须加，否则不响应点击事件
        content.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));//去掉highlight背景色
        TextView tvLeft = contentView.findViewById(R.id.dialog_ok);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing refreshes the skin and turns visitor mode off; the cancel button below
                // only dismisses the dialog and leaves settings unchanged.
                updateSkinFile(context);
                settings.setVisitorMode(false);
                dialog.dismiss();
            }
        });
        TextView tvQuite = contentView.findViewById(R.id.dialog_cancel);
        tvQuite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void showVisitorModeDialog(Context context) {

        if (settings == null) {
            settings = new AppSettings(context);
        }

        AgreementDialog dialog = new AgreementDialog(context, R.style.customAlertDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.visitor_mode_dialog_layout, null);

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        TextView content = contentView.findViewById(R.id.content);
        SpannableString spannable = new SpannableString("游客模式不会收集您的个人信息，但可能导致部分功能无法使用，同意《隐私政策》和《服务协议》，体验日历所有功能");
        // Here the bracketed titles sit at characters 31–36 and 38–43 of the longer text, hence
        // the 31–37 and 38–44 ranges.
        spannable.setSpan(new LinkClickableSpan(context) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                String url = ApiUrls.getPrivacyUrl() + "source=" + AppUtils.readMetaData(context, "BaiduMobAd_CHANNEL") + "&aidx=35_";
                WebViewActivity.openWebPage( context, url );
            }
        }, 31, 37, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new LinkClickableSpan(context) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                WebViewActivity.openWebPage( context, "http://www.calc-app.example/ddn/ddnUserAgreement.html" );
            }
        }, 38, 44, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        content.setText(spannable);
        content.setMovementMethod(LinkMovementMethod.getInstance());//必须加，否则不响应点击事件
        content.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));//去掉highlight背景色
        TextView tvLeft = contentView.findViewById(R.id.dialog_ok);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing sets showAgreement and visitor mode to false; the flags are saved
                // before App.onCreate() is invoked again by hand, then the skin is refreshed and
                // ScienceFragment is started in place of this screen.
                settings.setShowAgreement(false);
                settings.setVisitorMode(false);
                dialog.dismiss();
                App.getInstance().onCreate();
                updateSkinFile(context);
                // The casts require context to be an Activity; any other Context throws
                // ClassCastException here.
                Intent intent = new Intent(context, ScienceFragment.class);
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
            }
        });

        TextView tvMiddle = contentView.findViewById(R.id.dialog_cancel);
        tvMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.setShowAgreement(false);
                // Same sequence as agreeing, except that visitor mode is switched on.
                settings.setVisitorMode(true);
                dialog.dismiss();
                App.getInstance().onCreate();
                updateSkinFile(context);
                Intent intent = new Intent(context, ScienceFragment.class);
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();

            }
        });

        TextView tvQuite = contentView.findViewById(R.id.dialog_quite);
        tvQuite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quitting closes the dialog and finishes the host Activity without writing any
                // setting.
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });

        dialog.show();

    }
}
