package com.evernote.skitchkit.models.traversal;

/**
 * An element of a drawing document that hands itself to a {@link DaltetroDomVisitor}.
 */
public interface Traversable {

    void acceptVisitor(DaltetroDomVisitor visitor);
}
