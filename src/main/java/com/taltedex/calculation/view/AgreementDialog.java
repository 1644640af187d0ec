package com.taltedex.calculation.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The plain dialog that the agreement and visitor-mode prompts fill with their own layout.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
