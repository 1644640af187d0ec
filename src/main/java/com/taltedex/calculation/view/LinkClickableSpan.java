package com.taltedex.calculation.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.taltedex.calculation.R;

/**
 * A link inside the dialog text: link colour without underline. Callers override onClick to open
 * the page and call super first.
 */
public class LinkClickableSpan extends ClickableSpan {

    private final Context context;

    public LinkClickableSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.link_color));
        ds.setUnderlineText(false);
    }
}
