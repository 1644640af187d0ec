/*
 * An immutable record of one skinnable view attribute: the attribute it sets, the resource type,
 * the entry name and the resource id it was read from. All four values are fixed in the
 * constructor and are only read back through getters.
 */
package com.taltedex.calculation.skin;

/**
 * 换肤属性: 属性名 (background, textColor), 资源类型 (color, drawable), 资源名, 资源id.
 */
public class SkinAttr {

    private final String attrName;
    private final String typeName;
    private final String entryName;
    private final int resId;

    public SkinAttr(String attrName, String typeName, String entryName, int resId) {
        this.attrName = attrName;
        this.typeName = typeName;
        this.entryName = entryName;
        this.resId = resId;
    }

    public String getAttrName() {
        return attrName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getEntryName() {
        return entryName;
    }

    public int getResId() {
        return resId;
    }
}
