/*
 * Draws a settings row with the shared evernote_preference layout, optionally with an upgrade
 * badge in its widget frame. Its background is picked by position: a parent
 * EvernotePreferenceCategory supplies a CategoryPosition through setCategoryPosition, and without
 * one getView searches the list adapter for its own key. A badge must be set through enableBadge
 * or enableUpsellBadge before the row view is created, since only onCreateView adds it. Title and
 * summary views are cached at bind time for the two setters at the end.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.MaxWidthRelativeLayout;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;

public class EvernotePreference extends Preference implements EvernotePreferenceCategory.CategoryPositionAware {

    private TextView summaryView;
    private TextView titleView;
    /**
     * Null until a category assigns one; once set, it replaces the adapter search in getView.
     */
    private EvernotePreferenceCategory.CategoryPosition categoryPosition;

    /**
     * Null means no badge; read only when a new row view is created.
     */
    private PaywallOptions upsellBadge;

    public EvernotePreference(Context context) {
        super(context);
    }

    public EvernotePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernotePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public void enableBadge(PaywallOptions upsell) {
        upsellBadge = upsell;
    }

    public void disableUpsellBadge() { upsellBadge = null; }

    public void enableUpsellBadge(EvernotePreferenceActivity activity, final ServiceLevel groupLevel, final String text, final String discountType) {
        // The badge's tap opens the activity's upgrade flow for the level, text and discount type.
        this.upsellBadge = new ActivityPaywallOption(activity, groupLevel, text, discountType);
    }

    /** An upgrade badge whose tap opens the settings activity's upgrade flow (PaywallClickListener). */
    public static class ActivityPaywallOption extends PaywallOptions.PaywallOption {
        final EvernotePreferenceActivity activity;

        public ActivityPaywallOption(EvernotePreferenceActivity activity, ServiceLevel tier, String text, String key) {
            super(tier, text, key);
            this.activity = activity;
        }

        @Override
        public void setOnUpsellClickListener(View badge) {
            if (badge != null) {
                badge.setOnClickListener(new PaywallClickListener(this));
            }
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = onCreateView(parent);
        }
        String prefKey = getKey();
        if (categoryPosition == null) {
            ListView listView = (ListView) parent;
            ListAdapter la = listView.getAdapter();
            // Without a category position, dividers are removed for the whole list from here.
            listView.setDivider(null);
            int totalCount = la.getCount();
            int posAt = -1;
            for (int i = 0; i < la.getCount(); i++) {
                if (la.getItem(i) instanceof EvernotePreference) {
                    EvernotePreference item = (EvernotePreference) la.getItem(i);
                    // Preferences without a key are skipped.
                    if (item.getKey() != null && item.getKey().equals(prefKey)) {
                        posAt = i;
                        break;
                    }
                }
            }
            // posAt is -1 when the key is not found among EvernotePreference items, while
            // totalCount counts every adapter item.
            EvernotePreferenceActivity.setItemBackground(getContext(), convertView, posAt, totalCount);
        } else {
            EvernotePreferenceActivity.setItemBackground(getContext(), convertView, categoryPosition.getPosition(),
                    categoryPosition.getTotalCount());
        }
        onBindView(convertView);
        return convertView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Cached after super binds, so setTitleTextSize and setSummaryVisibility do nothing before
        // the first bind and afterwards act on the row bound most recently.
        summaryView = (TextView) view.findViewById(android.R.id.summary);
        titleView = (TextView) view.findViewById(android.R.id.title);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        setLayoutResource(R.layout.evernote_preference);
        View row = super.onCreateView(parent);
        // A reused convertView skips this method, so a badge set or cleared later shows only on
        // newly created rows.
        if (upsellBadge != null) {
            addBadge(row);
        }
        return row;
    }

    private void addBadge(final View row) {
        LinearLayout widget = (LinearLayout) row.findViewById(
                R.id.widget_frame);
        if (widget != null) {
            // inflate with a root attaches the badge and returns that root, so view is the widget
            // frame itself and the badge is its first child.
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.preference_upgrade_badge, widget);
            upsellBadge.buildUpsellBadge(view);
            //推荐的背景最大占屏幕宽度的1/3，最小为 pref_badge_min_width
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() > 0 && viewGroup.getChildAt(0) instanceof MaxWidthRelativeLayout) {
                MaxWidthRelativeLayout maxWidthRelativeLayout = (MaxWidthRelativeLayout) viewGroup.getChildAt(0);
                // With a screen 1080 pixels wide the badge may grow to 360 pixels.
                int maxWidth = DisplayUtils.getScreenWidth() / 3;
                maxWidthRelativeLayout.setMaxWidth(maxWidth);
                int minWidth = (int) (getContext().getResources().getDimension(R.dimen.pref_badge_min_width));
                maxWidthRelativeLayout.setMinimumWidth(minWidth);
            }
            // The click listener goes on the whole widget frame, not only on the badge.
            upsellBadge.setOnUpsellClickListener(view);
        }
    }

    public void setTitleTextSize(float textSize) {
        if (titleView != null) {
            // textSize is taken in raw pixels, not scaled units.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setSummaryVisibility(int visibility) {
        if (summaryView != null) {
            summaryView.setVisibility(visibility);
        }
    }

}
