/*
 * Shows a LinkedIn sign-in prompt inside the card scan screen, with a close button and a sign-in
 * button that share one click listener. Sign-in starts LinkedInAuthActivity for a result. When
 * that result is RESULT_OK, the fragment asks the activity to search by the first email and then
 * closes itself. Closing removes the fragment through ActivityVisibilityHelper and adds one to a
 * stored count of closes under the "LinkedInBusinessCardLogin" preference key.
 */
package com.evernote.cardscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences2;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.LinkedInAuthActivity;
import com.obnevio.evertask.R;

public class MagicCardscanLinkedInFragment extends BetterFragment<MagicCardscanActivity>
{
    /**
     * Count assumed when the preference has never been written, so the first close stores 1.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a MagicCardscanActivity; close
        // and onActivityResult both rely on this field.
        mActivity = (MagicCardscanActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_magic_cardscan_linked_in, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                switch (v.getId())
                {
                    case R.id.close_linkedin:
                        close();
                        break;
                    case R.id.sign_in_linkedin:
                        // Request code 9 must match the case handled in onActivityResult, which is
                        // where the auth result is acted on.
                        startActivityForResult(LinkedInAuthActivity.createIntent(getAccount()), 9);
                        break;
                }
            }
        };
        view.findViewById(R.id.close_linkedin).setOnClickListener(onClickListener);
        view.findViewById(R.id.sign_in_linkedin).setOnClickListener(onClickListener);
    }

    protected void close()
    {
        // With no activity attached, close does nothing, so the fragment is neither removed nor
        // counted.
        if (mActivity != null)
        {
            ActivityVisibilityHelper.get(mActivity).removeFragment(this, 0);

            // Count how many times this prompt has been closed
            AppPreferences2.writeInt("LinkedInBusinessCardLogin",
                    AppPreferences2.getIntValue("LinkedInBusinessCardLogin", DEFAULT_VALUE) + 1);
        }
    }

    @Override
    protected String getFragmentName()
    {
        return "MagicCardscanLinkedInFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 9:
                // A cancelled or failed sign-in leaves the prompt showing and the close count
                // unchanged.
                if (resultCode == Activity.RESULT_OK)
                {
                    mActivity.searchFirstEmail();
                    close();
                }
                break;

            default:
                // Request codes other than 9 go to the base fragment's handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getDialogId()
    {
        return 0;
    }
}
