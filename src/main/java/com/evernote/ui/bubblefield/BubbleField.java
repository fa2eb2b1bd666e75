package com.evernote.ui.bubblefield;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.ui.helper.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An input that shows its items (tags, recipients) as bubbles that wrap over lines, followed by a
 * text field for a new item. Tapping a bubble reports it to the listeners. Collapsed, it shows the
 * items as one line of text instead.
 *
 * @param <T> the item type; items that are {@link Item}s get their avatar bound into the bubble
 */
public class BubbleField<T> extends LinearLayout {

    /** An item that can show its picture in a bubble. */
    public interface Item {
        void bindAvatar(View view);
    }

    /** Told when a bubble is tapped (the item, or null for the end bubble). */
    public interface ActionListener {
        void onAction(Object item, View bubbleView);
    }

    /** Binds and reacts to a bubble's view when it is tapped. */
    public interface BubbleActionListener {
        void bind(Object data, View bubbleView);
    }

    /** A scroll view that grows with its content up to a maximum height. */
    public static class BubbleContainer extends ScrollView {
        private int maxHeight;

        public BubbleContainer(Context context) {
            super(context);
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (maxHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private final List<T> items = new ArrayList<>();
    private final BubbleContainer container;
    private final WrapLayout bubbles;
    private final EditText editText;
    private final TextView endBubble;
    private final TextView collapsedText;
    private ActionListener actionListener;
    private BubbleActionListener bubbleActionListener;
    private boolean expanded = true;

    public BubbleField(Context context) {
        this(context, null);
    }

    public BubbleField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new BubbleContainer(context);
        bubbles = new WrapLayout(context);
        container.addView(bubbles, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        endBubble = bubbleView("…");
        endBubble.setVisibility(GONE);
        endBubble.setOnClickListener(v -> onBubbleTapped(null, v));
        // The recipients screens find the input by this id and cast it to BackspaceEditText.
        editText = new com.evernote.ui.widget.BackspaceEditText(context);
        editText.setId(com.obnevio.evertask.R.id.bubble_field_edit_text);
        editText.setBackground(null);
        editText.setMinWidth(DisplayUtils.dpToPx(80f));

        collapsedText = new TextView(context);
        collapsedText.setSingleLine(true);
        collapsedText.setEllipsize(TextUtils.TruncateAt.END);
        collapsedText.setVisibility(GONE);
        collapsedText.setOnClickListener(v -> setExpanded(true));
        addView(collapsedText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rebuild();
    }

    private TextView bubbleView(String text) {
        TextView view = new TextView(getContext());
        int h = DisplayUtils.dpToPx(8f);
        int v = DisplayUtils.dpToPx(4f);
        view.setPadding(h, v, h, v);
        view.setText(text);
        return view;
    }

    private void onBubbleTapped(Object item, View view) {
        if (bubbleActionListener != null) {
            bubbleActionListener.bind(item, view);
        }
        if (actionListener != null) {
            actionListener.onAction(item, view);
        }
    }

    private void rebuild() {
        bubbles.removeAllViews();
        for (T item : items) {
            TextView bubble = bubbleView(String.valueOf(item));
            if (item instanceof Item) {
                ((Item) item).bindAvatar(bubble);
            }
            bubble.setOnClickListener(v -> onBubbleTapped(item, v));
            bubbles.addView(bubble);
        }
        bubbles.addView(endBubble);
        bubbles.addView(editText);
        collapsedText.setText(getText());
    }

    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        rebuild();
    }

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    /** The items as one line of text, comma separated. */
    public String getText() {
        return TextUtils.join(", ", items);
    }

    public BubbleContainer getContainer() {
        return container;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setTextHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setBubbleActionListener(BubbleActionListener listener) {
        bubbleActionListener = listener;
    }

    public void setShowEndBubble(boolean show) {
        endBubble.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean hasEndBubble() {
        return endBubble.getVisibility() == VISIBLE;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Expanded: the bubbles and the text field; collapsed: the items as one line. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        container.setVisibility(expanded ? VISIBLE : GONE);
        collapsedText.setText(getText());
        collapsedText.setVisibility(expanded ? GONE : VISIBLE);
    }
}
