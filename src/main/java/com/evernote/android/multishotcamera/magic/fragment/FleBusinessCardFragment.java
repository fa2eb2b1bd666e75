/*
 * Shows a first-launch overlay for a business-card image and routes its three buttons. Upgrade
 * opens a free-trial interstitial when the app helper reports an incentive and the tier carousel
 * otherwise; LinkedIn starts sign-in; "not a business card" switches the image to document mode
 * and hides the overlay. Back press does the same as "not a business card". The image is found by
 * an id stored in the fragment arguments, so instances are meant to come from create(). Upsell
 * events are tracked when the overlay is first created, on upgrade and on the LinkedIn click.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import logging.Logger2;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;

import java.util.Objects;

public class FleBusinessCardFragment extends BaseMagicFragment {
    public static final String TAG = "FleBusinessCardFragment";

    public static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";

    /**
     * Request code passed when starting LinkedIn auth, so the activity can match the returned
     * result to this request.
     */
    public static final int CONNECT_WITH_LINKED_IN = 849;

    /**
     * Hiding the overlay runs even when the image lookup yields null, so the overlay is dismissed
     * either way and only the mode change is skipped.
     */
    private void changeMode() {
        MagicImage image = getImage();
        if (image != null) {
            mActivity.onModeChanged(image, ImageMode.DOCUMENT);
        } else {
            Logger2.d("Image is null");
        }

        mActivity.hideBusinessCardFle(true);
    }

    /**
     * Only the image id goes into the arguments; getImage resolves it later through
     * mImageContainer, and if the id is not found there changeMode just logs.
     */
    public static FleBusinessCardFragment create(MagicImage magicImage) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_IMAGE_ID, magicImage.getId());

        FleBusinessCardFragment fleBusinessCardFragment = new FleBusinessCardFragment();
        fleBusinessCardFragment.setArguments(bundle);

        return fleBusinessCardFragment;
    }

    /**
     * The acceptance is tracked before the carousel opens, and the same event's label is passed to
     * the carousel as its context.
     */
    private void goPremium() {
        TrackingHelper.UpSellEvent upSellEvent = TrackingHelper.UpSellEvent.ACCEPTED_UPSELL;
        mActivity.getEvernoteAppHelper().getTrackingHelper().trackUpSell(upSellEvent);

        mActivity.getStatelessAdapter().startTierCarousel(mActivity, upSellEvent.getLabel());
    }

    private void showFreeTrialInterstitial() {
        // Throws NullPointerException up front when the activity has no stateless adapter, before
        // any intent is built.
        Objects.requireNonNull(mActivity.getStatelessAdapter());
        Context context = mActivity.getBaseContext();
        Intent freeTrialInterstitialIntent = InterstitialActivity.Companion.createIntent(
                context,
                FreeTrialInterstitialActivity.class,
                "ctxt_businesscard_overlay_modal",
                null,
                null);

        mActivity.startActivity(freeTrialInterstitialIntent);
    }

    private void signInToLinkedIn() {
        TrackingHelper.UpSellEvent upSellEvent = TrackingHelper.UpSellEvent.CLICKED_LINKEDIN;
        mActivity.getEvernoteAppHelper().getTrackingHelper().trackUpSell(upSellEvent);

        mActivity.getStatelessAdapter().startLinkedInAuthForResult(mActivity, CONNECT_WITH_LINKED_IN);
    }

    @Nullable
    public MagicImage getImage() {
        // getArguments() is only populated when the fragment was built by create(); otherwise this
        // call fails.
        return mImageContainer.getImageById(getArguments().getLong(EXTRA_IMAGE_ID));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tells the activity its preview is covered while this overlay is attached.
        mActivity.onPreviewHidden(true);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so it never falls through to the activity.
        changeMode();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, such as rotation, so SAW_UPSELL is counted once per real showing.
        if (savedInstanceState == null) {
            mActivity.getEvernoteAppHelper().getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.SAW_UPSELL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_fle_business_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // One listener serves all three buttons and branches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.amsc_textView_go_premium) {
                    // The same showIncentive check relabels the button below, so the label and the
                    // action taken agree as long as the helper's answer does not change.
                    if (mActivity.getEvernoteAppHelper().showIncentive()) {
                        showFreeTrialInterstitial();
                    } else {
                        goPremium();
                    }
                } else if (id == R.id.amsc_textView_linked_in) {
                    signInToLinkedIn();
                } else if (id == R.id.amsc_textView_not_a_business_card) {
                    changeMode();
                }
            }
        };

        View textViewLinkedIn = view.findViewById(R.id.amsc_textView_linked_in);
        TextView textViewGoPremium = view.findViewById(R.id.amsc_textView_go_premium);
        textViewGoPremium.setOnClickListener(onClickListener);
        view.findViewById(R.id.amsc_textView_not_a_business_card).setOnClickListener(onClickListener);

        if (mActivity.getEvernoteAppHelper().showIncentive()) {
            textViewGoPremium.setText(R.string.amsc_start_free_trial);
        }

        // INVISIBLE keeps the LinkedIn button's layout space. The listener is attached only when
        // the button stays visible, that is when LinkedIn is not hidden, no incentive is shown and
        // the user is not already signed in.
        if (mActivity.getEvernoteAppHelper().hideLinkedIn()
                || mActivity.getEvernoteAppHelper().showIncentive()
                || mActivity.getEvernoteAppHelper().isLinkedInSignedIn()) {
            textViewLinkedIn.setVisibility(View.INVISIBLE);
        } else {
            textViewLinkedIn.setOnClickListener(onClickListener);
        }
    }
}
