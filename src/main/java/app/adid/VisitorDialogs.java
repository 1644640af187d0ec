/*
 * Shows the two consent dialogs for the privacy policy and service agreement, and installs the
 * bundled skin once the user goes on. OK in showVisitorDialog leaves visitor mode.
 * showVisitorModeDialog offers accept, visitor mode or quit. Accept and visitor mode both rerun
 * app initialization, install the skin, start ScienceFragment and finish the current activity. All
 * methods share the lazily created settings, which the dialogs write and updateSkinFiles reads.
 */
package app.adid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.taltedex.calculation.skin.SkinManager;

import android.support.v4.content.ContextCompat;
import app.model.ApiUrls;
import com.taltedex.calculation.g.AppSettings;
import com.taltedex.calculation.view.AgreementDialog;
import com.taltedex.calculation.view.LinkClickableSpan;

import java.io.File;
import java.io.IOException;

public abstract class VisitorDialogs {

    /**
     * Created from whichever context first calls in, then reused by every later call.
     */
    static AppSettings settings;

    /**
     * Copies the skin asset into the parent of the files directory when the file is missing or the
     * stored theme version is below 6; a version of 5 forces a recopy even if the file exists. The
     * version becomes 6 only after a successful copy, so a failed copy is retried on the next
     * call.
     */
    public static void updateSkinFiles(Context context) {
        if (settings == null) {
            settings = new AppSettings(context);
        }
        //皮肤文件
        File appFile = context.getApplicationContext().getFilesDir();
        File skinFile = (new File(appFile.getParent() + "/" + SkinManager.defaultSkinName));
        try {
            if (!skinFile.exists() || settings.getThemeVersion() < 6) {
                boolean copyResult = AssetExtractor.copyAssetToFile(context, appFile.getParent() + "/", SkinManager.defaultSkinName);
                if (!copyResult) {
                    return;
                }
                settings.setThemeVersion(6);
                // The light theme clears the skin. Otherwise the default (dark) skin is applied if
                // its file exists.
                if (settings.isThemeMode()) {
                    SkinManager.getInstance().clearSkin();

                } else {
                    File defaultSkinFile = SkinManager.getInstance().getSkinFile(context);
                    if (defaultSkinFile != null && defaultSkinFile.exists()) {
                        SkinManager.getInstance().loadSkin(defaultSkinFile.getPath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void showVisitorDialog(final Context context) {
        if (settings == null)
            settings = new AppSettings(context);
        // Back and outside touches are disabled, so only the two buttons close this dialog.
        final AgreementDialog dialog = new AgreementDialog(context, R.style.customAlertDialog);

        View layout = LayoutInflater.from(context).inflate(R.layout.visitor_dialog_layout, null);

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tv_content = layout.findViewById(R.id.content);

        // The span offsets below index into this exact text: "《隐私政策》" covers 13 to 19 exclusive
        // and "《服务协议》" covers 20 to 26. Any change to the text means recounting them.
        SpannableString link = new SpannableString("若您想使用此功能，需要同意《隐私政策》和《服务协议》");
        link.setSpan(new LinkClickableSpan(context) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                // The privacy link is built at click time from the ApiUrls base, with source set
                // to the channel metadata value and an aidx value appended.
                String url = ApiUrls.getPrivacyUrl() + "source=" + AppUtils.readMetaData(context, "BaiduMobAd_CHANNEL") + "&aidx=" + "35" + "_";
                WebViewActivity.start(context, url);
            }
        }, 13, 13 + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        link.setSpan(new LinkClickableSpan(context) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                WebViewActivity.start(context, "http://www.vendor.example/agreement/userAgreement.html");
            }
        }, 20, 20 + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_content.setText(link);
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // The transparent highlight hides the default tint while a link is pressed.
        tv_content.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));

        TextView dialog_ok = layout.findViewById(R.id.dialog_ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skin is installed before visitor mode is switched off; Cancel only dismisses
                // and leaves all settings as they were.
                updateSkinFiles(context);
                settings.setVisitorMode(false);
                dialog.dismiss();
            }
        });

        TextView dialog_cancel = layout.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public static void showVisitorModeDialog(final Context context) {
        if (settings == null)
            settings = new AppSettings(context);
        final AgreementDialog dialog = new AgreementDialog(context, R.style.customAlertDialog);

        View layout = LayoutInflater.from(context).inflate(R.layout.visitor_mode_dialog_layout, null);

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);

        TextView tv_content = layout.findViewById(R.id.content);

        // Offsets here follow the same rule: "《隐私政策》" starts at index 31 and "《服务协议》" at 38, each
        // 6 characters long.
        SpannableString link = new SpannableString("游客模式不会收集您的个人信息，但可能导致部分功能无法使用，同意《隐私政策》和《服务协议》，体验日历所有功能");
        link.setSpan(new LinkClickableSpan(context) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                String url = ApiUrls.getPrivacyUrl() + "source=" + AppUtils.readMetaData(context, "BaiduMobAd_CHANNEL") + "&aidx=" + "35" + "_";
                WebViewActivity.start(context, url);
            }
        }, 31, 31 + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        link.setSpan(new LinkClickableSpan(context) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                WebViewActivity.start(context, "http://www.vendor.example/agreement/userAgreement.html");
            }
        }, 38, 38 + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_content.setText(link);
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));

        TextView dialog_ok = layout.findViewById(R.id.dialog_ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the agreement flag and visitor mode, then reruns App.onCreate, installs
                // the skin and opens ScienceFragment. The context must be an Activity, or the
                // casts below throw ClassCastException.
                settings.setShowAgreement(false);
                settings.setVisitorMode(false);
                dialog.dismiss();
                App.getInstance().onCreate();
                updateSkinFiles(context);
                Intent intent = new Intent(context, ScienceFragment.class);
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
            }
        });

        TextView dialog_cancel = layout.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This behaves like OK except that visitor mode is turned on.
                settings.setShowAgreement(false);
                settings.setVisitorMode(true);
                dialog.dismiss();
                App.getInstance().onCreate();
                updateSkinFiles(context);
                Intent intent = new Intent(context, ScienceFragment.class);
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
            }
        });

        // Quit closes the dialog and the activity without writing any settings, so the agreement
        // flag keeps its previous value.
        TextView dialog_quite = layout.findViewById(R.id.dialog_quite);
        dialog_quite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });

        dialog.show();
    }
}
