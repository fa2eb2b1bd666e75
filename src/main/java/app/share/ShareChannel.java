/*
 * Lists the channels a share can go to. Each one carries string and drawable resource ids for its
 * label, its icon and the message shown when the needed app is absent.
 */
package app.share;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.evertask.R;

public enum ShareChannel {
    WECHAT(R.string.share_to_wechat, R.drawable.share_to_wechat_selector, R.string.wechat_not_installed_official_notebook),
    MOMENTS(R.string.share_to_moments, R.drawable.share_to_moments_selector, R.string.wechat_not_installed_official_notebook),
    /**
     * Reuses WeChat's label, icon and missing-app message, so only the constant itself tells it
     * apart from WECHAT.
     */
    WECHAT_FAVORITE(R.string.share_to_wechat, R.drawable.share_to_wechat_selector, R.string.wechat_not_installed_official_notebook),
    QQ(R.string.share_to_qq, R.drawable.share_to_qq_selector, R.string.qq_not_installed),
    QZONE(R.string.share_to_qzone, R.drawable.share_to_qzone_selector, R.string.qq_not_installed),
    WEIBO(R.string.share_to_weibo, R.drawable.share_to_weibo_selector, R.string.weibo_not_installed),
    /**
     * These three carry 0 for every id, so they have no label, icon or missing-app message.
     */
    SMS(0,0,0),
    Email(0,0,0),
    CopyLink(0,0,0)
    ;

    @StringRes public int desc;
    @DrawableRes public int drawableId;
    @StringRes public int notInstalled;

    ShareChannel(@StringRes int desc, @DrawableRes int drawableId, @StringRes int notInstalled) {
        this.desc = desc;
        this.drawableId = drawableId;
        this.notInstalled = notInstalled;
    }

}
