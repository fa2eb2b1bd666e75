/*
 * Holds the content of one paywall screen as Android resource ids plus an offer code. The static
 * factory builds a filled instance for each known PayWallType and returns null for anything else.
 * Being Serializable lets an instance travel as an intent extra, which the paywall activity reads
 * under "pay_wall_key".
 */
package com.evernote.ui.cooperation.paywall;

import com.obnevio.evertask.R;

import java.io.Serializable;

public class PayWallInfo implements Serializable {

    /**
     * The drawable id and three string ids are shown by the paywall activity; mOfferCode goes to
     * the tier carousel.
     */
    public int mPayWallIconRes;
    public int mTitle;
    public int mSubTitle;
    public int mUpgradeBtnTxt;
    public String mOfferCode;

    /**
     * Private, so instances come from the factory or from deserialization.
     */
    private PayWallInfo() {
    }
    
    public static PayWallInfo getVelviTraPaywallInfoByType(PayWallType payWallType) {
        // Stays null when no case matches, and null is what the caller checks for.
        PayWallInfo payWallInfo = null;
        switch (payWallType) {
            case PAY_WALL_TYPE_SPACE_COUNT:
                payWallInfo = new PayWallInfo();
                payWallInfo.mPayWallIconRes = R.drawable.co_space_paywall_of_space_count;
                payWallInfo.mTitle = R.string.co_space_pay_wall_space_count_title;
                payWallInfo.mSubTitle = R.string.co_space_pay_wall_space_count_subtitle;
                payWallInfo.mUpgradeBtnTxt = R.string.co_space_pay_wall_space_count_upgrade_txt;
                payWallInfo.mOfferCode = "cooperation_number_structures_limit";
                break;

            case PAY_WALL_TYPE_SHARED_SPACE_COUNT:
                payWallInfo = new PayWallInfo();
                payWallInfo.mPayWallIconRes = R.drawable.co_space_paywall_of_space_shared_count;
                payWallInfo.mTitle = R.string.co_space_pay_wall_space_shared_count_title;
                payWallInfo.mSubTitle = R.string.co_space_pay_wall_space_shared_count_subtitle;
                payWallInfo.mUpgradeBtnTxt = R.string.co_space_pay_wall_space_shared_count_upgrade_txt;
                payWallInfo.mOfferCode = "cooperation_number_share_limit";
                break;
        }
        return payWallInfo;
    }
}
