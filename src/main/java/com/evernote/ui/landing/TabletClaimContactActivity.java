/*
 * Tablet variant of the claim-contact screen that shows a drawer panel matching the screen
 * orientation. initHook inflates both the portrait and landscape drawer views once, adds the one
 * for the current orientation, and shows the hamburger button only in portrait.
 * onConfigurationChanged swaps the views when the orientation changes.
 */
package com.evernote.ui.landing;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.evertask.R;

public class TabletClaimContactActivity extends ClaimContactActivity {
  private ViewGroup fakeDrawerContainer;
  private View landDrawerView;
  private View portDrawerView;
  private View hamburgerButton;


  /**
   * Last orientation applied; a configuration change with the same orientation leaves the views
   * untouched.
   */
  private int orientation;


  @Override
  protected void initHook() {

    LayoutInflater inflater = getLayoutInflater();
    orientation = getResources().getConfiguration().orientation;
    boolean isPort = orientation == Configuration.ORIENTATION_PORTRAIT;

    fakeDrawerContainer = (ViewGroup) findViewById(R.id.fake_drawer_container);
    // Inflated without attaching to the container, so both views can be kept and swapped in later.
    portDrawerView = inflater.inflate(R.layout.claim_tablet_drawer_port, fakeDrawerContainer, false);
    landDrawerView = inflater.inflate(R.layout.claim_tablet_drawer_land, fakeDrawerContainer, false);
    fakeDrawerContainer.addView(isPort ? portDrawerView : landDrawerView);

    hamburgerButton = findViewById(R.id.hamburger_button);
    hamburgerButton.setVisibility(isPort ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (orientation != newConfig.orientation) {
      orientation = newConfig.orientation;
      fakeDrawerContainer.removeAllViews();
      // Only landscape gets the landscape view here, whereas initHook uses the landscape view for
      // anything other than portrait.
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        fakeDrawerContainer.addView(landDrawerView);
        hamburgerButton.setVisibility(View.INVISIBLE);
      } else {
        fakeDrawerContainer.addView(portDrawerView);
        hamburgerButton.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.claim_contact_tablet;
  }
}
