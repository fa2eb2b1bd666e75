/*
 * Numbered list item in the rich text composer. Each structural or content change calls
 * renumberAll, which scans the container's children and hands each run of numbered items to
 * renumberFrom. That method counts up items at the run's starting indent, recurses for deeper
 * items so nested lists start again at 1, and stops at an outdent or at any other item type. The
 * number lives only in the bullet text, and saveState parses it back out into the saved instance.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.ToolbarManager;

public class NumBulletViewGroup extends BulletViewGroup {

    public NumBulletViewGroup(Context context, ViewGroup container) {
        super(context, container);
        // Placeholder until the next renumberAll assigns the value from the item's position.
        setNumber(1);
    }

    public static void renumberAll(ViewGroup container) {

        final int childCount = container.getChildCount();
        RichViewGroup richViewGroup;

        for (int i = 0; i < childCount; i++) {
            View childView = container.getChildAt(i);
            if (childView == null) {
                continue;
            }

            // Relies on every child's tag being its RichViewGroup.
            richViewGroup = (RichViewGroup) childView.getTag();
            // renumberFrom returns the last index it handled, and this loop's i++ resumes after
            // that run; children [num, num, text, num] get 1, 2, then 1 again.
            if ("NumBulletViewGroup".equals(richViewGroup.getTypeName())) {

                // this is a numbering view, so number it up and get the new "i" to avoid
                // re-visiting children
                i = renumberFrom(container, i);
            }
        }
    }

    /**
     * Renumber all of the NumBullets in this ViewGroup starting from an arbitrary point
     *
     * @param container the container we're parsing
     * @param startIndex where to start
     * @return the index of the last child handled here, or the child count when the end was reached
     */
    private static int renumberFrom(ViewGroup container, int startIndex) {

        final int childCount = container.getChildCount();
        RichViewGroup richViewGroup;
        NumBulletViewGroup childNumBullet;
        int counter = 0;
        int i = startIndex;
        // Taken from the item at startIndex; both callers only pass the index of a numbered item.
        int indent = 0;

        for (; i < childCount; i++) {
            View childView = container.getChildAt(i);
            if (childView == null) {
                continue;
            }

            richViewGroup = (RichViewGroup) childView.getTag();
            if ("NumBulletViewGroup".equals(richViewGroup.getTypeName())) {
                childNumBullet = (NumBulletViewGroup) richViewGroup;
                if (i == startIndex) {
                    indent = childNumBullet.indentLevel;
                }

                // A deeper item makes the recursive call number that sublist from 1 and return its
                // last index, while this level's counter carries on; indents 0, 1, 1, 0 are
                // numbered 1, 1, 2, 2.
                if (childNumBullet.indentLevel > indent) {

                    // this text got indented; re-number and re-start our loop
                    i = renumberFrom(container, i);

                } else if (childNumBullet.indentLevel < indent) {
                    // this block is outdented, so return
                    return i - 1;
                } else {
                    childNumBullet.setNumber(++counter);
                }

            } else {

                // this isn't type num bullet, so return and continue processing the parent
                return i - 1;
            }
        }
        // Reaching the end returns childCount, so the caller's i++ also ends its loop.
        return i;
    }

    @Override
    public ViewGroupResult splitAtCursor() {
        ViewGroupResult result = super.splitAtCursor();
        // Renumbers only when the split changed something.
        if (result != null && result.changed) {
            renumberAll(container);
        }
        return result;
    }

    @Override
    public ViewGroupResult mergeWithPrevious(ViewGroupFactory factory) {
        ViewGroupResult result = super.mergeWithPrevious(factory);
        // Always renumbers, since the merge can remove or join numbered items.
        renumberAll(container);
        return result;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        renumberAll(container);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        renumberAll(container);
    }

    @Override
    public void setIndent(int indent) {
        super.setIndent(indent);
        renumberAll(container);
    }

    public void setNumber(int number) {
        bulletText.setText(String.valueOf(number) + ".");
    }

    public void setLevelOptionalRenumber(int indentLevel, boolean reNumberAll) {
        // Calls the base setIndent directly, which skips this class's override that always
        // renumbers.
        super.setIndent(indentLevel);
        if (!reNumberAll) {
            renumberAll(container);
        }
    }

    @Override
    public RichViewGroup createAt(Context context, ViewGroup container, ViewGroupFactory factory, int index) {
        RichViewGroup viewGroup = super.createAt(context, container, factory, index);
        // Renumbers this item's own container, not the container argument.
        renumberAll(this.container);
        return viewGroup;
    }

    @Override
    public RichViewGroup createBelow(Context context, ViewGroup container, ViewGroupFactory factory) {
        RichViewGroup viewGroup = super.createBelow(context, container, factory);
        renumberAll(this.container);
        return viewGroup;
    }

    @Override
    public RVGSavedInstance saveState() {
        final Spannable text = editText.getText();
        int preserveNum = 0;
        try {
            // The number is read back from the bullet text; "3." gives 3. Text without a period
            // makes indexOf return -1, substring throws, and 0 is kept.
            String numWithPeriod = bulletText.getText().toString().trim();
            String nStr = numWithPeriod.substring(0, numWithPeriod.indexOf("."));
            preserveNum = Integer.parseInt(nStr);
        } catch (Exception e) {
            // keep 0 when the number can't be read
        }
        return new NumBulletRVGSavedInstance(
                creationNanos, textRootView.hasFocus(),
                text.subSequence(0, text.length()), editText.getSelectionEnd(), indentLevel,
                preserveNum); // number
    }

    @Override
    public void bindEditor(ToolbarManager manager) {
        super.bindEditor(manager);
        // Turns the plain bullet button off and the numbered bullet on after the base binding.
        manager.bullet.setActivated(false);
        manager.activateNumberedBullet();
    }

    @Override
    public void onTextSet(Spannable text) {
        super.onTextSet(text);
        renumberAll(container);
    }

    @Override
    public String getTypeName() {
        return "NumBulletViewGroup";
    }

    /**
     * Bullet saved state plus the displayed number, which writeToParcel appends after the base
     * fields and the Parcel constructor reads back in the same order.
     */
    public static class NumBulletRVGSavedInstance extends BulletRVGSavedInstance {
        public static final Parcelable.Creator CREATOR = new Creator() {

            @Override
            public Object createFromParcel(Parcel parcel) {
                return new NumBulletRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new NumBulletRVGSavedInstance[size];
            }
        };

        public int mCounter;

        public NumBulletRVGSavedInstance(
                long creationTime, boolean hasFocus, CharSequence sequence, int cursor, int indent,
                int counter) {
            super(creationTime, hasFocus, sequence, cursor, indent);
            // Matches getTypeName.
            mViewType = "NumBulletViewGroup";
            mCounter = counter;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mCounter);
        }

        protected NumBulletRVGSavedInstance(Parcel parcel) {
            super(parcel);
            mCounter = parcel.readInt();
        }
    }
}
