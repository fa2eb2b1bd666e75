/*
 * Full-screen variant of the reset page: it installs its own layout with one toolbar per step,
 * then reuses all base-class wiring. Each toolbar's navigation button backs up one level,
 * returning to the entry step or closing the page from it.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.evernote.util.ToolbarUtils;
import com.obnevio.evertask.R;

public class ResetPasswordFragmentFullScreen extends ResetPasswordFragment
{
    Toolbar inputToolbar;
    Toolbar verifyToolbar;
    Toolbar finalToolbar;

    private void setupToolbarNavigation(Toolbar tool)
    {
        ToolbarUtils.setToolbarTitle(activity, tool, "", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // From the entry step the page closes; from either phone step it returns to the
                // entry step.
                switch (currentStateTag) {
                    case RESET_FRAGMENT_TAG:
                        ResetPasswordFragmentFullScreen.this.dismissAllowingStateLoss();
                        break;
                    case MOBILE_RESET_FINAL_TAG:
                        switchToStep(RESET_FRAGMENT_TAG);
                        break;
                    case MOBILE_RESET_VERIFY_TAG:
                        switchToStep(RESET_FRAGMENT_TAG);
                        currentStateTag = RESET_FRAGMENT_TAG;
                        break;
                }
            }
        });
    }

    @Override
    protected View inflateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Assigning contentView first makes the base class skip its own inflation and look up the
        // same control ids inside this layout instead.
        contentView = (ViewGroup) inflater.inflate(R.layout.fragment_forgot_password, container, false);
        contentView = (ViewGroup) super.inflateContentView(inflater, container, savedInstanceState);

        inputToolbar = contentView.findViewById(R.id.input_toolbar);
        verifyToolbar = contentView.findViewById(R.id.verify_toolbar);
        finalToolbar = contentView.findViewById(R.id.final_toolbar);
        setupToolbarNavigation(inputToolbar);
        setupToolbarNavigation(verifyToolbar);
        setupToolbarNavigation(finalToolbar);

        return contentView;
    }

    @Override
    protected boolean isFullScreen()
    {
        return true;
    }
}
