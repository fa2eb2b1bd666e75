/*
 * Landing login fragment that extends LoginFragment with its own layout, a keyboard-aware title
 * and a bootstrap-driven login message. onCreateView looks up the extra views, adjusts the message
 * margin, refreshes the message and bootstrap state, and makes the back key in the password field
 * move focus to a focus-stealing view. signIn requests bootstrap info from the host activity, runs
 * the inherited sign-in, then saves a landing state flag through WidgetFleActivity.
 * setPrefillUsername writes into the username field once it exists and otherwise stores the name
 * as a fragment argument.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.obnevio.evertask.R;

import edam.BootstrapInfo;
import logging.Logger2;
public class LoginFragmentV7<T extends LandingActivityV7> extends LoginFragment<T> {

    /**
     * Shared by this class and its subclasses; used here for view-creation debug output.
     */
    protected static final Logger2 LOG19 = Logger2.getLogger(LoginFragmentV7.class);

    private TextView loginTitleView;
    private TextView loginTitleOpenKeyboardView;
    public View focusStealer;

    public LoginFragmentV7() {
        Evernote.isBillingEnabled();
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo info) {
        super.onBootstrapInfoReceived(info);

        // The login message is refreshed each time bootstrap info is delivered, after the parent
        // has handled it.
        updateLoginMessage();
    }

    @Override
    public void showBootstrapError(String errorMessage) {
    }

    @Override
    protected void signIn() {
        ((LandingActivityV7) activity).getBootstrapInfo();
        // Bootstrap info is requested from the host before the inherited sign-in starts, and the
        // landing state is saved after that call returns.
        super.signIn();
        WidgetFleActivity.saveNewLandingState(activity, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG19.debug("onCreateView() - called", null);
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        focusStealer = view.findViewById(R.id.focus_stealer);
        loginTitleView = (TextView) view.findViewById(R.id.login_title);
        loginTitleOpenKeyboardView = (TextView) view.findViewById(R.id.login_title_open_keyboard);
        mLoginMessage = (TextView) view.findViewById(R.id.yx_login_msg);
        // These views must be found before updateLoginMessage runs below.
        mResetPasswordTip = (TextView) view.findViewById(R.id.yx_login_reset_password_tip);

        // The cast requires the message view's parent to be a LinearLayout; the helper then sets
        // its bottom margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLoginMessage.getLayoutParams();
        LoginLayoutHelper.applyBottomMargin(mLoginMessage, layoutParams, getResources());

        updateLoginMessage();

        // pressing back in the password field moves focus away from it
        EvernoteEditText.BackListeningInterface backPressListener = new EvernoteEditText.BackListeningInterface() {

            @Override
            public void onBackPressed() {
                focusStealer.requestFocus();
            }
        };
        // Relies on mEditTextPassword having been bound by the parent's onCreateView.
        mEditTextPassword.setBackListeningInterface(backPressListener);

        refreshBootstrapState();
        return view;
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean showKeyboard) {
        // Swaps the two titles: with the keyboard shown only the open-keyboard title is visible,
        // otherwise only the normal one; the null checks cover calls before onCreateView.
        if (loginTitleView != null) {
            loginTitleView.setVisibility(showKeyboard ? View.GONE : View.VISIBLE);
        }
        if (loginTitleOpenKeyboardView != null) {
            loginTitleOpenKeyboardView.setVisibility(showKeyboard ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.landing_login_fragment_v7_visual_cleanup;
    }

    public void setPrefillUsername(String username) {
        if (mEditTextUserName != null) {
            // Once the field exists, the name is also kept as mOriginalUsername and shown
            // directly.
            mOriginalUsername = username;
            mEditTextUserName.setText(username);
        } else {
            // Before the view exists, the name travels in a new arguments bundle under
            // "EXTRA_PREFILL_USERNAME", replacing any arguments set earlier.
            Bundle arguments = new Bundle();
            arguments.putString("EXTRA_PREFILL_USERNAME", username);
            setArguments(arguments);
        }
    }

}
