/*
 * Simplified feature row that shows a description and a check mark. It grays out features above
 * the bound service level and writes level-specific values into the check mark for device count
 * and quota features. Views are cached in onFinishInflate, so bindFeature may run only after
 * inflation. bindFeature then sets availability, optional check mark text and an optional
 * highlight color, and finally tags the view with the feature's tier.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evernote.AppPreferences2;
import com.evernote.android.font.FontFamily;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.tiers.Feature;
import com.evernote.tiers.TierFeatures;
import com.evernote.util.CrashReporter;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;

public class BaseFeatureListItemSimplified extends LinearLayout {

    private TextView descriptionView;
    private TextView checkMarkView;

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItemSimplified(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both fields stay null until inflation finishes, and bindFeature uses them without
        // checks.
        descriptionView = (TextView) findViewById(R.id.feature_description_text_view);
        checkMarkView = (TextView) findViewById(R.id.feature_check_mark);
    }

    //region FEATURE BINDING

    private void setupCheckMark() {
        // Turns the check mark into a text label sized like the description, and clears its end
        // margins. It always makes the label visible, whatever the availability step set.
        checkMarkView.setVisibility(View.VISIBLE);
        checkMarkView.setTypeface(FontFamily.ROBOTO_MEDIUM.getTypeface(getContext()));
        checkMarkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionView.getTextSize());
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) checkMarkView.getLayoutParams();
        params.rightMargin = 0;
        int sdkInt = CrashReporter.sdkInt;
        params.setMarginEnd(0);
    }

    /**
     * Binds the given service level and Features to the list item.
     */
    public void bindFeature(final ServiceLevel serviceLevel, final Feature feature, final String highlightClass, final boolean hasTracks) {

        final Context ctx = getContext();

        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            descriptionView.setText(ctx.getString(feature.value, AppPreferences2.AccountLimits.formatUploadLimit(serviceLevel)));
        } else {
            descriptionView.setText(ctx.getString(feature.value));
        }

        // The feature is available if the service level is at least the feature's tier
        final boolean available = serviceLevel.getValue() >= feature.tier.getValue();

        if (available) {
            checkMarkView.setVisibility(View.VISIBLE);
            descriptionView.setTextColor(Color.BLACK);
        } else {
            checkMarkView.setVisibility(View.INVISIBLE);
            descriptionView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.gray_b8));
        }

        // These two classes replace the check mark with text after the availability step, so the
        // label shows even for a level that lacks the feature. BASIC gets the up-to-2 string and
        // every other level the unlimited one.
        if (Feature.matchesFeatureClass(feature, "DEVICE_COUNT")) {
            setupCheckMark();
            checkMarkView.setText(serviceLevel == ServiceLevel.BASIC ? R.string.up_to_2 : R.string.unlimited);
        } else if (Feature.matchesFeatureClass(feature, "QUOTA_LEVEL")) {
            setupCheckMark();
            checkMarkView.setText(AppPreferences2.AccountLimits.formatUploadLimit(serviceLevel));
        }

        // The highlight color overrides the availability colors only for the highlighted class,
        // and only when the level includes it. With no tracks and the visual test active,
        // PREMIUM's color is used in place of the bound level's.
        if (Feature.matchesFeatureClass(feature, highlightClass) && com.evernote.tiers.TierFeatures.serviceLevelContainsFeature(serviceLevel, feature.featureClass)) {
            final int tierColor = TierFeatures.getTierColor(!hasTracks && TiersVisualChangesTest.showUpsellsNoTracks() ? ServiceLevel.PREMIUM : serviceLevel);
            checkMarkView.setTextColor(tierColor);
            descriptionView.setTextColor(tierColor);
        }

        // Stores the feature's tier on the view so callers can read it back with getTag.
        setTag(feature.tier);
    }

    //endregion
}
