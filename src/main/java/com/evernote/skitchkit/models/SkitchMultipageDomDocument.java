package com.evernote.skitchkit.models;

import java.util.List;

/**
 * The drawings of a multi-page (PDF) document, one per page.
 */
public interface SkitchMultipageDomDocument {

    int getNumberOfPages();

    SkitchDomDocument getPage(int index);

    void setPage(int index, SkitchDomDocument page);

    void addPage(SkitchDomDocument page);

    List<SkitchDomDocument> getPages();
}
