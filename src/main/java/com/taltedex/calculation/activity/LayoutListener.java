package com.taltedex.calculation.activity;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Installed on the content view only for the first layout style, so the activity's layoutOneBinding
 * is set whenever this runs.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final IndividualIncomeTaxActivity activity;
    final View view;

    LayoutListener(IndividualIncomeTaxActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Every layout pass queues a fresh check 150 ms later so the window can finish resizing.
        // Several checks may run, and each reads the heights current at that moment.
        view.postDelayed(new DelayedLayoutRunnable(this), 150);
    }

}
