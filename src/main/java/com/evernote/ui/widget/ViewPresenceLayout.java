/*
 * Shows a horizontal row of avatar images for a collection of viewers, followed by one text view
 * that counts the avatars left out, such as "+3". setViewers keeps the collection and a sorted
 * copy, and rebuildViews inflates one AvatarImageView per copied avatar, adding the overflow view
 * as the last child. onMeasure later decides which avatars fit and writes the count text.
 * createViewersDialog lists the same copy in a dialog and passes the chosen avatar to a callback.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.evernote.messaging.ViewerListAdapter;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.AppLoggerHolder;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppComponents;
import com.evernote.util.CollectionUtils;
import com.obnevio.evertask.R;

import app.contract.ResultCallback;
import logging.Logger2;
import app.tortavex.StyleableAttrs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ViewPresenceLayout extends LinearLayout implements View.OnClickListener {

    protected static final Logger2 LOG = new Logger2("ViewPresenceLayout", null);

    private TextView overflowView;
    /**
     * Copy of viewers in display order, sorted unless setViewers was told to keep the given order;
     * rebuildViews and the dialog read this list.
     */
    protected List<Avatar> displayedViewers;
    private Collection<Avatar> viewers;
    /**
     * Upper limit on slots in the row; once it is exceeded, the counter takes one of the slots.
     * The default leaves the width as the only limit.
     */
    private int maxElementsToShow = Integer.MAX_VALUE;

    private PresenceOwner owner;
    private int avatarLayoutRes = R.layout.view_presence_avatar;
    private int collapsedLayoutRes = R.layout.view_presence_collapsed;
    private String overflowPrefix = "+";
    /**
     * When set, the first avatar's left margin is dropped to 0 during measurement.
     */
    private boolean removeFarLeftMargin;

    public ViewPresenceLayout(Context context) {
        super(context);
        init(null);
    }

    public ViewPresenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ViewPresenceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Horizontal space one child takes: its fixed layout width plus both margins, for example 32 +
     * 4 + 4 = 40. A width of 0 or less, such as wrap_content, throws in development builds.
     */
    private int measureAvatarWidth(View v) {
        String msg;
        LayoutParams lp = (LayoutParams)v.getLayoutParams();
        if (lp.width <= 0 && AppComponents.features().isDevelopmentBuild()) {
            msg = "avatar sizes need to have fixed width";
            throw new IllegalArgumentException(msg);
        }

        return (lp.width + lp.leftMargin + lp.rightMargin);
    }

    private void init(AttributeSet attrs) {
        // Without layout params, the row defaults to wrap_content width and match_parent height.
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if(attrs != null) {
            // Attribute index 0 is read as the far-left-margin flag.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.VIEW_PRESENCE_LAYOUT);
            setRemoveFarLeftMargin(ta.getBoolean(0, false));
            ta.recycle();
        }

        setOrientation(LinearLayout.HORIZONTAL);
        setOnClickListener(this);
    }

    private void rebuildViews(boolean sizeChanged) {
        // Every rebuild starts from an empty layout, so children never pile up across calls.
        removeAllViews();
        // The loop reads displayedViewers, which setViewers keeps in step with viewers; with null
        // viewers, only the overflow view is added.
        if (viewers != null) {
            LOG.debug("resetViewers - mViewers size = " + viewers.size(), null);

            for (Avatar v : displayedViewers) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // The image is inflated without being attached, so the template's layout params
                // stay with it; their width is also the size passed to loadImage.
                AvatarImageView image = (AvatarImageView)inflater.inflate(avatarLayoutRes, this, false);

                String imageUrl = v.photoUrl;
                Uri uri = (imageUrl != null) ? Uri.parse(imageUrl) : null;

                ViewGroup.LayoutParams params = image.getLayoutParams();
                image.loadImage(uri, params.width);
                image.setTag(v);
                image.setOnClickListener(this);
                if (v.highlighted) {
                    image.showHighlight();
                }
                addView(image);
            }
        }

        // The overflow view is reused across rebuilds unless none exists yet or the templates
        // changed; it starts hidden until onMeasure finds hidden avatars.
        if (overflowView == null || sizeChanged) {
            View overflow = LayoutInflater.from(getContext()).inflate(collapsedLayoutRes, this, false);
            overflow.setOnClickListener(this);
            overflowView = (TextView)overflow;
            overflowView.setVisibility(GONE);
        }
        // It is always added last, which onMeasure relies on when it treats the last child as the
        // counter.
        addView(overflowView);
    }

    public Dialog createViewersDialog(Activity activity, @StringRes int title, final ResultCallback<Avatar> callback) {
        // No dialog is built when there are no viewers, so callers get null in that case.
        if (viewers == null || viewers.isEmpty()) {
            return null;
        } else {
            AlertDialog.Builder builder = new ENAlertDialogBuilder(activity);
            // The dialog keeps the list it was built from, so later setViewers calls change
            // neither its rows nor the positions passed to the callback.
            final List<Avatar> shownViewers = displayedViewers;
            final AlertDialog dialog = builder.setTitle(title)
                    .setAdapter(new ViewerListAdapter(activity, shownViewers), null)
                    .create();
            ListView listView = dialog.getListView();
            listView.setItemsCanFocus(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Guards against a position outside the list shown by the dialog, which stays
                    // the same even if the viewers were replaced while the dialog was open.
                    if (CollectionUtils.isValidIndex(position, shownViewers)) {
                        dialog.dismiss();
                        callback.accept(shownViewers.get(position));
                    }
                }
            });
            return dialog;
        }
    }

    public boolean hasViewers() {
        return viewers != null && !viewers.isEmpty();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In vertical orientation the default LinearLayout measurement is used.
        if (getOrientation() == VERTICAL) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The layout editor preview also uses plain measurement.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int availableParentWidth = widthSize;

        // Unless the width is exact, the row is capped at 40 percent of the screen width, and also
        // at the parent's limit under AT_MOST; for example, a 1080-pixel screen gives 432, or 300
        // if the parent allows only 300.
        if (widthMode != MeasureSpec.EXACTLY) {
            availableParentWidth = Integer.MAX_VALUE;

            if (widthMode == MeasureSpec.AT_MOST) {
                availableParentWidth = widthSize;
            }

            int parentWidth = (int)(AppLoggerHolder.getScreenWidth() * 0.4f);
            availableParentWidth = Math.min(parentWidth, availableParentWidth);
        }

        int count = getChildCount();
        int elementsNotVisible = 0;
        int width = 0;
        boolean sufficientSpace = true;

        if (count > 0) {
            // There are count - 1 avatars. If they outnumber maxElementsToShow, one slot goes to
            // the counter: 10 avatars with a limit of 5 show 4, and the counter reads +6.
            int maxNumberShown = (count - 1 > maxElementsToShow) ? maxElementsToShow - 1 : count - 1;

            // the last child is the overflow counter
            for (int i = 0; i < count - 1; i++) {
                View v = getChildAt(i);

                if (((LayoutParams)v.getLayoutParams()).width <= 0) {
                    if (AppComponents.features().isDevelopmentBuild()) {
                        throw new IllegalArgumentException("avatar sizes need to have fixed width");
                    }
                    v.setVisibility(GONE);
                }

                // Once one avatar has not fit, all later ones are hidden and counted as well.
                if (!sufficientSpace || i >= maxNumberShown) {
                    v.setVisibility(GONE);
                    elementsNotVisible++;
                    continue;
                }

                if (removeFarLeftMargin && (i == 0) && (v instanceof AvatarImageView)) {
                    ((AvatarImageView)v).setLeftMargin(0);
                }

                // Example with 200 pixels and 40-pixel avatars: the first five fill exactly 200,
                // and the sixth makes 240, so it and the fifth are hidden, leaving 160 plus the
                // counter.
                width += measureAvatarWidth(v);
                if (width > availableParentWidth) {
                    sufficientSpace = false;
                    v.setVisibility(GONE);
                    // The first avatar that fails to fit also hides its neighbour to make room for
                    // the counter; if the very first avatar does not fit, it is hidden alone and a
                    // warning is logged.
                    if (elementsNotVisible == 0 && i > 0) {
                        getChildAt(i - 1).setVisibility(GONE);
                        width -= measureAvatarWidth(getChildAt(i - 1));
                        elementsNotVisible++;
                    } else {
                        LOG.warn("Not enough space to display View Presence!", null);
                    }
                    // This avatar's width was added above, so it is taken back out after the
                    // avatar is hidden.
                    width -= measureAvatarWidth(v);
                    elementsNotVisible++;
                    continue;
                }

                v.setVisibility(VISIBLE);
            }

            if (overflowView != null) {
                // The counter text is the prefix plus the number, for example "+6", and its width
                // is added so the row is wide enough to show it.
                if (elementsNotVisible > 0) {
                    overflowView.setVisibility(VISIBLE);
                    String overflowString = overflowPrefix + elementsNotVisible;
                    overflowView.setText(overflowString);
                    width += measureAvatarWidth(overflowView);
                } else {
                    overflowView.setVisibility(GONE);
                }
            }
        }

        // Under AT_MOST or UNSPECIFIED, the row reports the summed width of what it shows; an
        // exact width is passed through unchanged.
        if (widthMode != MeasureSpec.EXACTLY) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthMode), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void setAvatarTemplates(int mainTemplate, int overflowTemplate) {
        // Views are rebuilt only when a template actually changes and the row has been built
        // before; otherwise the new templates apply at the next rebuild. Passing true makes a new
        // counter from the new template.
        if (avatarLayoutRes != mainTemplate || collapsedLayoutRes != overflowTemplate) {
            avatarLayoutRes = mainTemplate;
            collapsedLayoutRes = overflowTemplate;
            if (overflowView != null) {
                rebuildViews(true);
            }
        }
    }

    public void setAvatarTemplates(int mainTemplate, int overflowTemplate, String overflowPrefix) {
        // The new prefix appears at the next measure pass, because only onMeasure writes the
        // counter text.
        this.overflowPrefix = overflowPrefix;
        setAvatarTemplates(mainTemplate, overflowTemplate);
    }

    public void setMaxElementsToShow(int maxElementsToShow) {
        this.maxElementsToShow = maxElementsToShow;
        // The limit is applied in onMeasure, so a layout pass is requested.
        requestLayout();
    }

    public void setOwner(PresenceOwner owner) {
        this.owner = owner;
    }

    public void setRemoveFarLeftMargin(boolean val) {
        removeFarLeftMargin = val;
        invalidate();
        requestLayout();
    }

    public void setViewers(Collection<Avatar> viewers) {
        setViewers(viewers, false);
    }

    public void setViewers(Collection<Avatar> viewers, boolean keepOrder) {
        // An equal collection, or null twice, changes nothing and skips the rebuild.
        if (CollectionUtils.equalsNullSafe(viewers, this.viewers)) {
            return;
        }
        this.viewers = viewers;
        if (viewers == null) {
            // Null clears the row down to just the hidden counter.
            displayedViewers = Collections.emptyList();
        } else {
            displayedViewers = new ArrayList<>(this.viewers);
            if (!keepOrder) {
                // Sorting uses the avatars' natural ordering.
                Collections.sort(displayedViewers);
            }
        }
        rebuildViews(false);
    }

    public void setViewers(Map<Integer, Avatar> avatars) {
        // A null map is ignored and leaves the current viewers in place, unlike setViewers with a
        // null collection; the map's values are sorted like any other collection.
        if (avatars == null) {
            return;
        }
        setViewers(avatars.values());
    }

    public interface PresenceOwner {
    }
}
