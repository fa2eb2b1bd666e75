package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A palette of "dots" (tool buttons) that shows only the selected dot while collapsed and lays
 * all dots out in a row or column when expanded. Subclasses say which layout holds the dots and
 * which ids are the top-level dots, and map a chosen dot to a setting in
 * {@link #onDotSelected(int, boolean)}.
 */
public abstract class CanvasConfigCollapsibleContainer extends FrameLayout implements View.OnTouchListener {

    /** The top-level dots, in the order they are laid out. */
    final List<View> dotViews = new ArrayList<>();
    float currentDotX;
    float currentDotY;

    private final Map<View, float[]> dotPositions = new HashMap<>();
    private final List<Integer> hiddenDots = new ArrayList<>();
    private View currentDotView;
    private View contentView;
    private int viewId;
    private List<Integer> viewIds = new ArrayList<>();
    private boolean expanded;
    private boolean expandVertically = true;
    private boolean subMenu;
    private boolean setupFinished;

    public CanvasConfigCollapsibleContainer(Context context) {
        super(context);
    }

    public CanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A dot was chosen; userCausedChange is false when the code selected it. */
    protected abstract void onDotSelected(int dotId, boolean userCausedChange);

    /** The canvas's tool changed: the subclass moves the selection to match. */
    public abstract void onToolChanged();

    /** The layout resource holding the dots. */
    public void setViewId(int layoutId) {
        this.viewId = layoutId;
    }

    /** The ids of the top-level dots, in layout order. */
    public void setViewIds(List<Integer> ids) {
        this.viewIds = new ArrayList<>(ids);
    }

    /** Inflates the dot layout and wires every dot with an id to select itself when clicked. */
    public void setupViews() {
        int currentDotId = currentDotView != null ? currentDotView.getId() : View.NO_ID;
        removeAllViews();
        dotViews.clear();
        if (viewId == 0) {
            return;
        }
        contentView = LayoutInflater.from(getContext()).inflate(viewId, this, false);
        addView(contentView);
        currentDotView = currentDotId != View.NO_ID ? contentView.findViewById(currentDotId) : null;
        for (Integer id : viewIds) {
            View dot = contentView.findViewById(id);
            if (dot != null) {
                dotViews.add(dot);
            }
        }
        wireClicks(contentView);
        refreshDotViews();
    }

    private void wireClicks(View view) {
        if (view.getId() != View.NO_ID && view != contentView) {
            final int id = view.getId();
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!expanded && v == currentDotView) {
                        expand();
                    } else {
                        selectDot(id, true);
                        collapse();
                    }
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                wireClicks(group.getChildAt(i));
            }
        }
    }

    public boolean isHorizontalLayout() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setIsExpandVertically(boolean expandVertically) {
        this.expandVertically = expandVertically;
    }

    public boolean isExpandVertically() {
        return expandVertically;
    }

    public void setIsSubMenu(boolean subMenu) {
        this.subMenu = subMenu;
    }

    public boolean isSubMenu() {
        return subMenu;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        layoutMenu();
        refreshDotViews();
    }

    public void collapse() {
        expanded = false;
        layoutMenu();
        refreshDotViews();
    }

    /** Hides a dot for good (e.g. a tool the document does not support). */
    public void hideDot(int dotId) {
        if (!hiddenDots.contains(dotId)) {
            hiddenDots.add(dotId);
        }
        View dot = contentView != null ? contentView.findViewById(dotId) : null;
        if (dot != null) {
            dot.setVisibility(View.GONE);
            if (dot == currentDotView) {
                currentDotView = null;
            }
        }
        refreshDotViews();
    }

    /** Selects a dot from code (the subclass is told with userCausedChange false). */
    public void setSelectedDot(int dotId) {
        selectDot(dotId, false);
    }

    private void selectDot(int dotId, boolean userCausedChange) {
        View dot = contentView != null && dotId != 0 ? contentView.findViewById(dotId) : null;
        if (dot == null || hiddenDots.contains(dotId)) {
            return;
        }
        boolean changed = dot != currentDotView;
        currentDotView = dot;
        refreshDotViews();
        if (changed || userCausedChange) {
            onDotSelected(dotId, userCausedChange);
        }
    }

    public View getCurrentDotView() {
        return currentDotView;
    }

    public void setCurrentDotView(View dot) {
        this.currentDotView = dot;
    }

    void measureDotViews() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View dot : dotViews) {
            dot.measure(spec, spec);
        }
    }

    /** Remembers where every dot sits before the menu is laid out. */
    static void initDotPositions(CanvasConfigCollapsibleContainer container) {
        container.dotPositions.clear();
        for (View dot : container.dotViews) {
            container.dotPositions.put(dot, new float[]{dot.getX(), dot.getY()});
        }
    }

    static void finishSetup(CanvasConfigCollapsibleContainer container) {
        container.setupFinished = true;
    }

    public boolean isSetupFinished() {
        return setupFinished;
    }

    /**
     * Expanded: the visible dots are stacked one after the other from the current dot's place
     * (down or to the right). Collapsed: every dot goes back to the current dot's place.
     */
    void layoutMenu() {
        float offset = 0;
        for (View dot : dotViews) {
            if (dot.getVisibility() == View.GONE && hiddenDots.contains(dot.getId())) {
                continue;
            }
            float[] home = dotPositions.get(dot);
            float baseX = home != null ? home[0] : dot.getX();
            float baseY = home != null ? home[1] : dot.getY();
            float targetX = currentDotX;
            float targetY = currentDotY;
            if (expanded) {
                if (expandVertically) {
                    targetY = currentDotY + offset;
                    offset += Math.max(dot.getMeasuredHeight(), dot.getHeight());
                } else {
                    targetX = currentDotX + offset;
                    offset += Math.max(dot.getMeasuredWidth(), dot.getWidth());
                }
            }
            dot.setTranslationX(targetX - baseX);
            dot.setTranslationY(targetY - baseY);
        }
    }

    /** Marks the selected dot and shows all dots (expanded) or only the selected one (collapsed). */
    void refreshDotViews() {
        for (View dot : dotViews) {
            boolean hidden = hiddenDots.contains(dot.getId());
            dot.setSelected(dot == currentDotView);
            if (hidden) {
                dot.setVisibility(View.GONE);
            } else if (expanded || dot == currentDotView || currentDotView == null) {
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** A touch outside the dots closes an open menu. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && expanded && v == this) {
            collapse();
            return true;
        }
        return false;
    }
}
