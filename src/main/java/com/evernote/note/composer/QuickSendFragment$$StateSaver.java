/*
 * Copies the thirteen @State fields of a QuickSendFragment into a Bundle and back, each stored
 * under a key equal to the field's name. save and restore read and write the fields in the same
 * order, and both go through one shared InjectionHelper built over an empty bundler map.
 */
package com.evernote.note.composer;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Generic over T, so subclasses of QuickSendFragment reuse the same copying. It reads the
 * protected fields directly, which works because it sits in the same package as the fragment.
 */
public class QuickSendFragment$$StateSaver<T extends QuickSendFragment> extends Injector.Object<T> {
    /**
     * No custom bundlers are ever added, so the map stays empty and every field goes through the
     * helper's typed put and get calls.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.note.composer.QuickSendFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T object, Bundle state) {
        InjectionHelper helper = HELPER;
        object.mKeyBoxesChecked = helper.getBoolean(state, "mKeyBoxesChecked");
        object.mResultPosted = helper.getBoolean(state, "mResultPosted");
        object.mShowTags = helper.getBoolean(state, "mShowTags");
        object.mShowShareText = helper.getBoolean(state, "mShowShareText");
        object.mNotebookInfo = helper.getParcelable(state, "mNotebookInfo");
        object.mToastWithNotebookNameId = helper.getInt(state, "mToastWithNotebookNameId");
        object.mToastChecked = helper.getString(state, "mToastChecked");
        object.mToastUnchecked = helper.getString(state, "mToastUnchecked");
        object.mEducationMessage = helper.getString(state, "mEducationMessage");
        object.mEducationTitle = helper.getString(state, "mEducationTitle");
        object.mInitialNotebookGuid = helper.getString(state, "mInitialNotebookGuid");
        object.mCheckBoxText = helper.getString(state, "mCheckBoxText");
        object.mTags = helper.getStringArrayList(state, "mTags");
    }

    @Override
    public void save(T object, Bundle state) {
        InjectionHelper helper = HELPER;
        helper.putBoolean(state, "mKeyBoxesChecked", object.mKeyBoxesChecked);
        helper.putBoolean(state, "mResultPosted", object.mResultPosted);
        helper.putBoolean(state, "mShowTags", object.mShowTags);
        helper.putBoolean(state, "mShowShareText", object.mShowShareText);
        helper.putParcelable(state, "mNotebookInfo", object.mNotebookInfo);
        helper.putInt(state, "mToastWithNotebookNameId", object.mToastWithNotebookNameId);
        helper.putString(state, "mToastChecked", object.mToastChecked);
        helper.putString(state, "mToastUnchecked", object.mToastUnchecked);
        helper.putString(state, "mEducationMessage", object.mEducationMessage);
        helper.putString(state, "mEducationTitle", object.mEducationTitle);
        helper.putString(state, "mInitialNotebookGuid", object.mInitialNotebookGuid);
        helper.putString(state, "mCheckBoxText", object.mCheckBoxText);
        helper.putStringArrayList(state, "mTags", object.mTags);
    }
}
