/*
 * Fragment base that registers with SkinManager from onCreate to onDestroy and forwards skin
 * changes to its own SkinLayoutFactory.
 */
package com.taltedex.calculation.skin;

import android.os.Bundle;

/**
 * 皮肤基类
 */
public abstract class BaseFragmentSkin extends android.support.v4.app.Fragment implements SkinManager.OnSkinChangeListener {

    private SkinLayoutFactory skinFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 在父类之前设置 Factory（仅当还没有 Factory 时），接管 View 的创建
        skinFactory = new SkinLayoutFactory();
        // If the inflater already has a factory, the new one is not installed, so its list stays
        // empty and onSkinChanged here restyles nothing; the existing factory keeps recording
        // views.
        if (getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(skinFactory);
        }
        super.onCreate(savedInstanceState);

        // 皮肤变更的时候 通知 onSkinChanged方法
        SkinManager.getInstance().addListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().removeListener(this);
    }

    @Override
    public void onSkinChanged() {

        // 通知skinFactory对现有的View进行皮肤更换
        skinFactory.applySkin();
    }

}
