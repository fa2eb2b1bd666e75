/*
 * Keeps the pages of a multi-page drawing in one list indexed by page number, where a null entry
 * is a page without a drawing.
 */
package com.evernote.skitchkit.models;

import java.util.ArrayList;
import java.util.List;

public class SkitchMultiPageDomDocumentImpl implements SkitchMultipageDomDocument {

    private final List<SkitchDomDocument> mPages = new ArrayList<>();

    @Override
    public int getNumberOfPages() {
        return mPages.size();
    }

    /** Null for a page that has no drawing yet. */
    @Override
    public SkitchDomDocument getPage(int index) {
        // Out-of-range indexes, negative ones included, give null instead of throwing.
        return index >= 0 && index < mPages.size() ? mPages.get(index) : null;
    }

    @Override
    public void setPage(int index, SkitchDomDocument page) {
        // Pads with null pages so a later index can be set directly: setting index 3 on an empty
        // list adds four nulls, then replaces the last.
        while (mPages.size() <= index) {
            mPages.add(null);
        }
        mPages.set(index, page);
    }

    @Override
    public void addPage(SkitchDomDocument page) {
        mPages.add(page);
    }

    @Override
    public List<SkitchDomDocument> getPages() {
        // The live list is returned.
        return mPages;
    }
}
