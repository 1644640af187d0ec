/*
 * Run about 150 ms after each global layout of the content view, it checks whether the keyboard is
 * showing and then paints the first layout's root either a dark solid color or the background
 * image.
 */
package com.taltedex.calculation.activity;

import com.taltedex.calculation.R;

class DelayedLayoutRunnable implements Runnable {

    /**
     * Supplies both the activity whose keyboard state and binding are used and the view passed to
     * the keyboard check.
     */
    final LayoutListener layoutListener;

    DelayedLayoutRunnable(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void run() {
        // 在键盘弹起和收起的时候做处理
        if (layoutListener.activity.isKeyboardShown(layoutListener.view)) {
            // 键盘弹起，设置背景为深色
            layoutListener.activity.layoutOneBinding.rootLayout.setBackgroundColor(0xFF0A131C);
        } else {
            // 键盘收起，设置背景为图片
            layoutListener.activity.layoutOneBinding.rootLayout.setBackgroundResource(R.mipmap.background_ph);
        }
    }

}
