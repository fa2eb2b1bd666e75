/*
 * Specializes the upsell banner for when a material file exceeds the upload limit. After the base
 * banner is built, it sets a title and image, plus a description that differs for premium and
 * non-premium accounts. Non-premium users also get a "not now" secondary action and centered
 * buttons.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

public class MaterialQuotaBanner<T extends BetterFragmentActivity> extends BaseUpsellBanner<T> {

    public MaterialQuotaBanner(final T context,
                               final EvernoteFragment fragment,
                               final ViewGroup container,
                               final boolean premium) {
        super(context, fragment, container, premium);
    }

    @Override
    @Nullable
    public EvernoteBanner buildBanner() {
        EvernoteBanner banner = super.buildBanner();
        if (banner == null) {
            return null;
        }
        Resources res = this.activity.getResources();
        // Setting the title in the Banner.
        banner.setTitle(res.getString(R.string.material_reached_title_upsell));

        // The non-premium text reads the limit from the account manager's current account, not
        // from the user field. The shift by 20 divides bytes by 1,048,576 and drops any remainder,
        // e.g. 62,914,560 >> 20 = 60.
        if (this.premium) {
            banner.setDescription(res.getString(R.string.material_reached_body_already_premium));
        } else {
            // limit is shown in megabytes
            banner.setDescription(res.getString(R.string.material_reached_message_upsell,
                    Long.valueOf(AppComponents.accountManager().getAccount().getInfo().getUploadLimit() >> 20)));
            banner.setLowerBannerSecondaryAction(res.getString(R.string.not_now), null,
                    R.style.banner_grey_action_text, true);
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
        banner.setImage(R.drawable.material_file_upsell);
        return banner;
    }

    @Override
    protected String getTrackingTag() {
        // A fixed tag, unaffected by any discount code.
        return "ctxt_material_banner_exceeded";
    }
}
