/*
 * Numbers the UNO and SUPERNOTE editor types 1 and 2 by ordinal so a switch can branch on them;
 * any other EditorType constant stays 0.
 */
package com.evernote.android.ce.javascript.bridge;

/**
 * Maps ProductType constants to switch case indices.
 */
public final class ProductTypeSwitchMap {
    public static final int[] $SwitchMap$product$ProductType = new int[app.editor2.EditorType.values().length];

    static {
        $SwitchMap$product$ProductType[app.editor2.EditorType.UNO.ordinal()] = 1;
        $SwitchMap$product$ProductType[app.editor2.EditorType.SUPERNOTE.ordinal()] = 2;
    }
}
