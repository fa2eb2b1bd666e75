/*
 * Feature row in a tier comparison list that fills its own child views from a Feature and a
 * service level. bindFeature looks up the children and writes the description, icon, verbose text
 * and badge from the Feature's resource ids. It then picks the text colors through
 * applyTierColors, using a tier color chosen by the service level. Features of class QUOTA_LEVEL
 * get the level's formatted upload and note size limits inserted into their strings.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.AppPreferences2;
import com.evernote.android.font.FontFamily;
import com.evernote.tiers.Feature;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;

public class BaseFeatureListItem extends LinearLayout {

    // Horizontal padding of the list item.
    private static final int ICON_SIZE = DisplayUtils.dpToPx(26.0F);

    private TextView descriptionView;
    private TextView verboseDescriptionView;
    private TextView iconTextView;
    private TextView newBadgeView;

    public BaseFeatureListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItem(Context context) {
        super(context);
    }

    //region FEATURE BINDING

    /**
     * Binds the given service level and Features to the list item.
     */
    public void bindFeature(final ServiceLevel serviceLevel, final Feature feature, String highlightClass) {
        // Children are looked up on every bind, so the layout must already be inflated.
        // descriptionView is used without a null check and must exist, while the other three are
        // optional.
        descriptionView = (TextView) findViewById(R.id.feature_description_text_view);
        iconTextView = (TextView) findViewById(R.id.feature_icon_text_view);
        verboseDescriptionView = (TextView) findViewById(R.id.feature_verbose_description_text_view);
        newBadgeView = (TextView) findViewById(R.id.feature_description_new);

        final Context ctx = getContext();

        // feature.value is a string resource id; for QUOTA_LEVEL it is a format string whose
        // argument is the formatted upload limit of the given level.
        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            descriptionView.setText(ctx.getString(feature.value, AppPreferences2.AccountLimits.formatUploadLimit(serviceLevel)));
        } else {
            descriptionView.setText(ctx.getString(feature.value));
        }

        // Set up icon
        if (iconTextView != null) {
            // feature.count is also read as a string resource id, not as a number.
            iconTextView.setText(ctx.getString(feature.count));
        }

        // Update background color and padding
        setBackgroundColor(ctx.getResources().getColor(R.color.yxcommon_day_ffffff));
        // The same dp-derived size pads the left and right edges, with no vertical padding.
        setPadding(ICON_SIZE, 0, ICON_SIZE, 0);
        // Add verbose description if present
        if (verboseDescriptionView != null) {
            // A threshold of 0 or less means there is no verbose text, so the view is hidden;
            // otherwise threshold is a string resource id.
            if (feature.threshold > 0) {
                if (feature.featureClass.equals("QUOTA_LEVEL")) {
                    verboseDescriptionView.setText(ctx.getString(feature.threshold, AppPreferences2.AccountLimits.formatNoteSizeMax(serviceLevel)));
                } else {
                    verboseDescriptionView.setText(ctx.getString(feature.threshold));
                }
                android.support.v4.media.a_2.setTextColor(ctx, R.color.black_54_alpha, verboseDescriptionView);
                verboseDescriptionView.setVisibility(View.VISIBLE);
            } else {
                verboseDescriptionView.setVisibility(View.GONE);
            }
        }

        // Set up "new" badge
        if (newBadgeView != null && feature.enabled) {
            newBadgeView.setVisibility(View.VISIBLE);
        } else if (newBadgeView != null) {
            newBadgeView.setVisibility(View.GONE);
        }

        // Set colors
        switch (serviceLevel) {
            case BASIC:
                applyTierColors(ctx, feature, highlightClass, R.color.black_87_alpha, R.color.basic_tier_black);
                break;
            case PLUS:
                applyTierColors(ctx, feature, highlightClass, R.color.black_87_alpha, R.color.plus_tier_blue);
                break;
            case PREMIUM:
                applyTierColors(ctx, feature, highlightClass, R.color.black_87_alpha, R.color.premium_tier_green);
                break;
            case PRO:
                applyTierColors(ctx, feature, highlightClass, R.color.black_87_alpha, R.color.pro_tier_ship_gray);
                break;
            default:
                break;
        }
    }

    //endregion

    //region STYLING

    /**
     * Applies tier colors based on service level / feature class combination
     */
    private void applyTierColors(Context context, Feature feature, String highlightClass,
                                 int defaultColorId, int tierColorId) {
        // The description takes the tier color only when the feature matches highlightClass, while
        // the icon always takes it, together with the PUCK typeface.
        if (Feature.matchesFeatureClass(feature, highlightClass)) {
            android.support.v4.media.a_2.setTextColor(context, tierColorId, descriptionView);
        } else {
            android.support.v4.media.a_2.setTextColor(context, defaultColorId, descriptionView);
        }
        if (iconTextView != null) {
            android.support.v4.media.a_2.setTextColor(context, tierColorId, iconTextView);
            iconTextView.setTypeface(FontFamily.PUCK.getTypeface(context));
        }
    }

    //endregion
}
