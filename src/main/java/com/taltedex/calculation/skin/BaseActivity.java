/*
 * Base Activity that puts a SkinLayoutFactory on its LayoutInflater before super.onCreate and
 * registers with SkinManager. Views inflated afterwards are recorded and restyled through that
 * factory when the skin changes.
 */
package com.taltedex.calculation.skin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * 皮肤基类
 */
public abstract class BaseActivity extends Activity implements SkinManager.OnSkinChangeListener {

    private SkinLayoutFactory skinFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在父类 Activity 之前设置 Factory，接管 View 的创建
        skinFactory = new SkinLayoutFactory();
        LayoutInflater inflater = getLayoutInflater();
        inflater.setFactory(skinFactory);
        super.onCreate(savedInstanceState);
        // 皮肤变更的时候 通知 onSkinChanged方法
        SkinManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps SkinManager from holding this destroyed Activity and
        // restyling its views.
        SkinManager.getInstance().removeListener(this);
    }

    @Override
    public void onSkinChanged() {

        // 通知skinFactory对现有的View进行皮肤更换
        skinFactory.applySkin();
    }

}
