package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

/**
 * Visitor over the node kinds of a drawing document; each node calls the overload of its kind.
 */
public interface DaltetroDomVisitor {

    void execute(SkitchDomNode node);

    void execute(SkitchDomVector vector);

    void execute(SkitchDomArrow arrow);

    void execute(SkitchDomBitmap bitmap);

    void execute(SkitchDomText text);

    void execute(SkitchDomStamp stamp);
}
