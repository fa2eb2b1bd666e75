package com.evernote.skitchkit.models.traversal;

/**
 * Turns a whole document a quarter turn clockwise.
 */
public class RotateAllElementsRightTraverser extends RotateAllElementsTraverser {

    public RotateAllElementsRightTraverser() {
        super(true);
    }
}
