/*
 * Pairs one view with the skin attributes recorded for it; applySkin re-reads each attribute's
 * resource through SkinManager, which returns the skin's value or the app's own. background
 * accepts color or drawable resources, textColor applies only to a TextView with a color resource,
 * and other combinations are ignored.
 */
package com.taltedex.calculation.skin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 要切换皮肤的View
 */
public class SkinView {
    // 哪一个控件
    private View view;
    // 改变属性 名字   type  id
    // [background-color] [background-drawable]    [textcolor -color]....
    private List<SkinAttr> attrs;

    public SkinView(View view, List<SkinAttr> attrs) {
        this.view = view;
        this.attrs = attrs;
    }

    // 换肤
    public void applySkin() {
        if (view == null) {
            return;
        }
        // 属性集合  具体的属性name  id
        if (attrs == null) {
            return;
        }
        // 换肤属性变更开始
        for (SkinAttr skinAttr : attrs) {
            // 属性名 资源类型 资源名 资源id
            String attrName = skinAttr.getAttrName();
            String type = skinAttr.getTypeName();
            String entryName = skinAttr.getEntryName();
            int resId = skinAttr.getResId();

            if ("background".equals(attrName)) {
                // Types other than color and drawable, such as mipmap, leave the background
                // unchanged.
                if ("color".equals(type)) { // background -> color  修改颜色
                    // entryName and resId come from the app's resources at inflation time; the
                    // entry name is what matches the resource in the skin package.
                    int color = SkinManager.getInstance().getSkinColor(entryName, resId);
                    view.setBackgroundColor(color);
                } else if ("drawable".equals(type)) { // background  通过id 修改图片
                    Drawable drawable = SkinManager.getInstance().getSkinDrawable(entryName, resId);
                    view.setBackground(drawable);
                }
            } else if ("textColor".equals(attrName)) { // 修改字体颜色
                if (view instanceof TextView) {
                    if ("color".equals(type)) { // 修改字体颜色
                        int color = SkinManager.getInstance().getSkinColor(entryName, resId);
                        ((TextView) view).setTextColor(color);
                    }
                }
            }
        }
    }

}
