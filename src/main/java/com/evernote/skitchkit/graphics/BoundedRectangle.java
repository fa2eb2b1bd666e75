package com.evernote.skitchkit.graphics;

/**
 * A rectangle resized by dragging handles; a handle moves either a horizontal or a vertical side
 * (BoundedRectangleTracker lets one handle claim each kind of side at a time).
 */
public class BoundedRectangle {

    public enum Sides {
        Horizontal, Vertical
    }

    /** A drag handle and the kind of side it moves. */
    public static class Handle {
        private final Sides sides;

        public Handle(Sides sides) {
            this.sides = sides;
        }

        public Sides getSides() {
            return sides;
        }
    }
}
