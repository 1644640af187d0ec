/*
 * Acts as a LayoutInflater factory: it builds each inflated view itself, then scans that view's
 * XML attributes for background or textColor values that reference resources. It records the view
 * with those attributes as SkinView entries. When a skin is already active the new view is
 * restyled at once, and later applySkin walks every recorded entry. Entries are never removed from
 * the list.
 */
package com.taltedex.calculation.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * SkinLayoutFactory 的作用：
 * 收集使用了皮肤的View的信息 比如 获取View的资源id，资源名字，资源类型
 * 把要换肤的View收集起来，改变皮肤的时候需要统一遍历
 */
public class SkinLayoutFactory implements LayoutInflater.Factory {

    private List<SkinView> skinViews = new ArrayList<>();

    /**
     * 目的
     * 1.系统的View    2.自定义的View
     * 以后统一换肤 方便修改  操作同一个集合
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        // 自己创建View，再对它做换肤处理
        View view = createView(name, context, attrs);

        if (view != null) {
            // 具体要换肤的步奏   比如 View 满足条件   background   textColor
            // 拿到 View 属性集合进行解析
            applySkinAttributes(view, context, attrs);
        }
        return view;
    }

    // view创建的时候
    private View createView(String name, Context context, AttributeSet attrs) {
        View view = null;
        try {
            // Names without a dot are tried as android.view (only for "View"), then
            // android.widget, then android.webkit. A name in none of them, such as "SurfaceView",
            // makes the webkit attempt throw. The outer catch then returns null, and
            // LayoutInflater creates that view itself without skin tracking.
            if (-1 == name.indexOf('.')) {
                //如果不包含. 就是系统view
                if ("View".equals(name)) {
                    view = LayoutInflater.from(context).createView(name, "android.view.", attrs);
                }
                if (view == null) {         // 系统源码中的控件类路径
                    try {
                        view = LayoutInflater.from(context).createView(name, "android.widget.", attrs);
                    } catch (ClassNotFoundException e) {
                    }
                }
                if (view == null) {   // 存放系统源码控件类路径
                    view = LayoutInflater.from(context).createView(name, "android.webkit.", attrs);
                }
            } else {
                // 自定义view，名字就是完整类名
                view = LayoutInflater.from(context).createView(name, null, attrs);
            }
        } catch (Exception e) {
        }
        return view;
    }

    // 具体要换肤的步奏   比如 View 满足条件   background，textColor  拿到 View 属性集合进行解析
    // 收集使用皮肤的View的信息  收集给定的属性
    /**
     * 目的
     * 1.拿到换肤属性对应的值   它可能是颜色 可能是图片
     * 2.因为View可能多个属性 所以使用集合装载
     * 3.把当前的View控件和属性集合关联起来
     * 后面遍历 每一个 SkinView  调用他们的   applySkin
     */
    private void applySkinAttributes(View view, Context context, AttributeSet attrs) {
        // 皮肤属性集合
        List<SkinAttr> viewAttrs = new ArrayList<>();

        int count = attrs.getAttributeCount();

        for (int i = 0; i < count; i++) {
            String attrName = attrs.getAttributeName(i);        // 属性名
            String attrValue = attrs.getAttributeValue(i);     // 属性对应的值

            // 1.判断属性是不是 background   textColor
            if (isSkinAttribute(attrName)) {
                // Only resource references are tracked; literal values such as "#ff0000" and theme
                // references starting with "?" are skipped, and a reference that fails to parse or
                // resolve is dropped by the catch.
                if (attrValue.startsWith("@")) {    // 引用资源的值形如 "@2131165254"

                    try {
                        // 2.取出attrValue 中的 id
                        int id = Integer.parseInt(attrValue.substring(1));
                        // 3.根据 id 找到对应的name
                        String entryName = context.getResources().getResourceEntryName(id);
                        // 4.然后找到对应的 type
                        String type = context.getResources().getResourceTypeName(id);

                        // 5.封装SkinAttr
                        SkinAttr skinAttr = new SkinAttr(attrName, type, entryName, id);
                        // 6.    SkinAttr -> viewAttrs
                        viewAttrs.add(skinAttr);
                        // 关联 View 与属性集合
                        SkinView skinView = new SkinView(view, viewAttrs);
                        // When a skin is already active, the view is restyled right away with the
                        // attributes collected so far.
                        if (SkinManager.getInstance().isSkinActive()) {  // 已经使用皮肤
                            skinView.applySkin();
                        }
                        skinViews.add(skinView);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private boolean isSkinAttribute(String name) {
        if ("background".equals(name) || "textColor".equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * 皮肤遍历加载
     * skinViews 一个界面中所有的控件
     */
    public void applySkin() {
        for (SkinView mSkinView : skinViews) {
            mSkinView.applySkin();
        }
    }
}
