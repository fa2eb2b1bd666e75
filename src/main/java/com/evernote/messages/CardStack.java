package com.evernote.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered set of cards shown one at a time in a single StackMessageCard, with the position of
 * the one shown and what happens when the stack is finished.
 */
public class CardStack {

    /** The buttons of a stack item. */
    public interface Actions {
    }

    /** Actions that step through the stack (previous / next / done). */
    public interface Navigable extends Actions {
    }

    /** Told when the user finished the stack. */
    public interface Callback {
        void onStackFinished(CardStack stack);
    }

    /** One card of a stack: its id (for tracking), texts, icon and buttons. */
    public static class CardStackItem {
        private final String id;
        private final int iconRes;
        private final int titleRes;
        private final int bodyRes;
        private final CardStackFactory factory;
        private final Actions actions;

        /** Resources of 0 are asked of the factory instead. */
        public CardStackItem(String id, int iconRes, int titleRes, int bodyRes, CardStackFactory factory, Actions actions) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.bodyRes = bodyRes;
            this.factory = factory;
            this.actions = actions;
        }

        public String getId() {
            return id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getBodyRes() {
            return bodyRes;
        }

        public CardStackFactory getFactory() {
            return factory;
        }

        /**
         * Colour resource of the bar on top of the card; 0 keeps the layout's colour. Items carry
         * no colour of their own.
         */
        public int getColorRes() {
            return 0;
        }

        public Actions getActions() {
            return actions;
        }
    }

    private final List<CardStackItem> items;
    private final Callback callback;
    private int position;
    private boolean finished;

    public CardStack(List<CardStackItem> items, Callback callback) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.callback = callback;
    }

    public CardStackItem getCurrentItem() {
        return items.get(position);
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return items.size();
    }

    public boolean isFirst() {
        return position == 0;
    }

    public boolean isLast() {
        return position >= items.size() - 1;
    }

    public boolean isLastCard() {
        return isLast();
    }

    /** Moves to the next item; throws when there is none. */
    public void moveToNext() {
        if (isLast()) {
            throw new IndexOutOfBoundsException("no card after " + position + " of " + items.size());
        }
        position++;
    }

    /** Moves to the next item if there is one; returns whether it moved. */
    public boolean tryStep() {
        if (isLast()) {
            return false;
        }
        position++;
        return true;
    }

    public boolean showNext() {
        return tryStep();
    }

    /** The user finished the stack. */
    public void finish() {
        if (!finished) {
            finished = true;
            if (callback != null) {
                callback.onStackFinished(this);
            }
        }
    }

    public void complete() {
        finish();
    }

    public Callback getCallback() {
        return callback;
    }
}
