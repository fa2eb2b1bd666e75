/*
 * Builds and shows snackbars over the current screen. The context snackbar replaces the stock text
 * with an inflated header showing the active account's name, and for premium or business accounts
 * its e-mail and a business avatar, else a personal avatar. The delayed variants wrap it in
 * ContextSnackbarRunnable and post it to a main-looper Handler, so its checks run only when it
 * fires. The plain variants take a string resource or text, fall back to the current activity's
 * content view when no parent is given, and can attach an action.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.HackedSnackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.evertask.R;

import logging.Logger2;
public class SnackbarUtils
{

    protected static final Logger2 logger = new Logger2(SnackbarUtils.class.getSimpleName(), null);
    /**
     * Bound to the main looper, so delayed snackbars are built on the UI thread whichever thread
     * schedules them.
     */
    final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a snackbar headed by the account's name, e-mail and avatar.
     */
    @SuppressLint("Range")
    public static void showContextSnackbar2(Activity activity, BaseAccount account, ViewGroup group)
    {

        if (activity == null)
        {
            logger.error("showContextSnackbar activity is null", null);
            return;
        }

        if (group == null) {
            logger.error("showContextSnackbar container is null", null);
            return;
        }

        // The snackbar is shown only for the active account, and only while an account is active.
        // A null account, or no active account, returns silently.
        if (account != null && AppComponents.accountManager().hasActiveAccount()) {
            // For the delayed variants this runs when the runnable fires, so an account switched
            // away from during the delay gets no snackbar.
            if (!account.equals(AppComponents.accountManager().getActiveAccount())) {
                logger.debug("showContextSnackbar(): called with non-active account, returning...", null);
                return;
            }
        } else {
            return;
        }

        // The snackbar starts with empty text; its content comes from the layout inflated below.
        HackedSnackbar hackedSnackbar = HackedSnackbar.make(group, "", HackedSnackbar.LENGTH_SHORT);
        ViewGroup snackbarLayout = (ViewGroup) hackedSnackbar.getView();
        snackbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.snackbar_bg));
        snackbarLayout.setPadding(0, 0, 0, 0);

        // clear the default weights and paddings so the custom header layout fits in
        int ids[] = {R.id.snackbar_text, R.id.snackbar_action};
        for (int id : ids) {
            // The cast expects both stock children to sit in a LinearLayout; zero weight stops
            // them from claiming the row's free space.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    snackbarLayout.findViewById(id).getLayoutParams();
                layoutParams.weight = 0F;
            snackbarLayout.findViewById(id).setPadding(0, 0, 0, 0);
        }

        // Inflating through the AppCompat dark overlay theme gives the header's views that theme's
        // attributes instead of the activity's.
        Context context = new ContextThemeWrapper(activity,
                androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark
        );
        // With attachToRoot true, inflate returns the root, so iconAndText is snackbarLayout
        // itself and the lookups below search the whole snackbar view.
        ViewGroup iconAndText = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.snackbar_context_layout, snackbarLayout, true);

        // An empty or null display name falls back to the username.
        if( TextUtils.isEmpty(account.getInfo().getDisplayName())) {
            ((TextView)iconAndText.findViewById(R.id.en_text1)).setText(account.getInfo().getUsername());
        }
        else{
            ((TextView)iconAndText.findViewById(R.id.en_text1)).setText(account.getInfo().getDisplayName());
        }

        // Otherwise en_text2 keeps the visibility set in the layout.
        if(account.isPremiumOrBusiness()) {
            iconAndText.findViewById(R.id.en_text2).setVisibility(View.VISIBLE);
            ((TextView)iconAndText.findViewById(R.id.en_text2)).setText(account.getInfo().getEmail());
        }

        if(account.isPremiumOrBusiness()){
            iconAndText.findViewById(R.id.business_avatar).setVisibility(View.VISIBLE);
        }
        else {
            // Only non-premium accounts load a photo, looked up by account and user id.
            AvatarImageView avatarImageView = (AvatarImageView)iconAndText.findViewById(R.id.personal_avatar);
            avatarImageView.setVisibility(View.VISIBLE);
            avatarImageView.loadAvatar(com.evernote.client.UserProfileManager.getInstance().getPhotoUrl(account, account.getUserId()));
        }

        hackedSnackbar.show();

    }


    public static void showContextSnackbarDelayed(Activity activity, BaseAccount account, ViewGroup container){
        // Waits 2500 ms on the main thread; the Handler keeps the runnable, and through it the
        // activity, until then.
        mainHandler.postDelayed(new ContextSnackbarRunnable(activity, account, container), 2500);
    }

    public static void showContextSnackbarAfter(Activity activity, BaseAccount account, ViewGroup container, long delay){
        // Same as the fixed delay, with delay in milliseconds.
        mainHandler.postDelayed(new ContextSnackbarRunnable(activity, account, container), delay);
    }


    public static void showSnackbar2(@StringRes int message){
        // Uses the application context for the string and no parent view, so it shows only when
        // the current activity is a BetterFragmentActivity.
        showSnackbarFull(null, Evernote.getAppContext().getString(message), null, null, HackedSnackbar.LENGTH_LONG);
    }


    public static void showSnackbarOnView(View parent, @StringRes int message, int timing){
        showSnackbarFull(parent, Evernote.getAppContext().getString(message), null, null, timing);
    }

    /**
     *
     * @param parentView If this parent view is null, the code will attempt to obtain the current activity and use the root view from {@link BetterFragmentActivity#getRootView()}
     */
    public static void showSnackbarFull(@Nullable View parentView, CharSequence messageView,
                                        @Nullable CharSequence actionText, @Nullable final View.OnClickListener actionListener,
                                        final int timing){

        //if no parent view is specified, this code assumes the existence of a BetterFragmentActivity with a valid getRootView.
        if (parentView == null) {
            // Any other current activity, or none, leaves parentView null, and the failure is only
            // logged.
            Activity currentActivity = AppComponents.visibility().getCurrentActivity();
            if (currentActivity instanceof BetterFragmentActivity) {
                parentView = currentActivity.findViewById(android.R.id.content);
            }
        }

        if(parentView != null){
            HackedSnackbar snackbar = HackedSnackbar.make(parentView, messageView, timing);
            // An action is attached only when both text and listener are given; either one alone
            // is ignored.
            if( actionText != null && actionListener != null){
                snackbar.setAction(actionText, actionListener);
            }

            snackbar.show();
        }
        else{
            logger.error("showSnackbar(): failed to show snackbar, activity is null.", null);
        }
    }
}
