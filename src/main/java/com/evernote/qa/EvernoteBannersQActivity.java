/*
 * Shows a QA screen that draws several banner styles at once so they can be inspected. onCreate
 * inflates the layout and passes a stub fragment to the EvernoteBanner helpers for the note-size
 * and over-quota banners. It then builds a conflict banner by hand. Only after that does it set
 * the inflated root as the content view.
 */
package com.evernote.qa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import logging.Logger2;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import java.util.Date;

/**
 * Simple activity that shows banner styles
 */
public class EvernoteBannersQActivity extends BetterFragmentActivity {

  private static final Logger2 LOGGER = Logger2.getLogger(EvernoteBannersQActivity.class);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setup from xml layout
    ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_evernote_banners_qa, null);

    // Banners that take a container are added into main_layout rather than into the root.
    ViewGroup mainContent = (ViewGroup) root.findViewById(R.id.main_layout);

    // add banners

    // Simple, no-op fragment for the banner helpers.
    FakeFragment f = new FakeFragment();

    // size alerts
    EvernoteBanner.showNoteSizeBanner(this, f);
    EvernoteBanner.showNoteSizeBanner(this, f);

    // overquota alerts
    EvernoteBanner.showOverquotaBanner(this, f, mainContent, true);
    // Both variants of the over-quota banner are shown, chosen by the boolean flag.
    EvernoteBanner.showOverquotaBanner(this, f, mainContent, false);

    // conflict banner
    {
      // The conflict banner is built by hand, with a shadow, a dismiss button, an image and a grey
      // secondary action whose text is hidden. Its description embeds the current time.
      EvernoteBanner banner = new EvernoteBanner(this);
      banner.showShadow();
      banner.showDismissButton();
      banner.applyStyle(0, R.drawable.ic_banner_close);
      banner.setTitle(getString(R.string.note_conflict_title));
      banner.setImage(R.drawable.vd_note_conflict_image);
      banner.setLowerBannerSecondaryAction(getString(R.string.banner_not_now_text), null,
          R.style.banner_grey_action_text, true);
      banner.setLowerBannerSecondaryTextVisibility(View.GONE);
      banner.setDescription(getString(R.string.note_conflict_detailed, new Date(System.currentTimeMillis()).toString()));
      banner.setBannerClickListener(null);
      banner.setLowerBannerAction(getString(R.string.view_original_note), null);
      ViewUtils.addBanner(mainContent, banner);
    }

    // The content view is set only after every banner has been added to the root.
    setContentView(root);
  }

  @Override
  public String getGAName() {
    return "EvernoteBannersQActivity";
  }

  @Override
  public boolean isPinLockable() {
    // Returning false marks this screen as not pin-lockable.
    return false;
  }

  /**
   * Empty, purely functional fragment
   */
  public static final class FakeFragment extends EvernoteFragment {

    @Override
    protected String getFragmentName() {
      return "EvernoteBannersQActivity/fakeFragment";
    }

    @Override
    public boolean isAttachedToActivity() {
      // Reports itself as attached, although it is only created with new and never added to an
      // activity.
      return true;
    }

    @Override
    public int getDialogId() {
      return 0;
    }
  }
}
