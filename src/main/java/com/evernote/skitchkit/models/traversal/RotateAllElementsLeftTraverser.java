package com.evernote.skitchkit.models.traversal;

/**
 * Turns a whole document a quarter turn counter-clockwise.
 */
public class RotateAllElementsLeftTraverser extends RotateAllElementsTraverser {

    public RotateAllElementsLeftTraverser() {
        super(false);
    }
}
