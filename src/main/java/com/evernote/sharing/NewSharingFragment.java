/*
 * Drives the screen for sharing one note or notebook. onCreate fills fields from the fragment
 * arguments, and createPresenter pairs a note or notebook sharing presenter (index 0) with a
 * message-send presenter (index 1), which the two getters read back by position. onCreateView
 * inflates a separate header with the recipient field, message box, permission spinner and link
 * stubs, and that header becomes row 0 of a list of members with access that ends in a c2t row.
 * Presenters call back here to show members, links and numbered dialogs. A failed validation is
 * kept in sharingState for the confirm dialogs, and a sent or queued share closes the activity.
 */
package com.evernote.sharing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.MessageSendResult;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.MessageSyncService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.ContactNameUtil;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.messaging.MessageSyncHelper;
import com.evernote.messaging.ThreadInfo2;
import com.evernote.messaging.ThreadRecipient;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.NewShareRecipientField;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramShare;
import com.evernote.thirtyinch.TiEvernoteFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EmailActivityResult;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.InterceptableLinearLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.notebook.NotebookPublishedActivity;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.util.AppComponents;
import navigation.ActivityIntents;
import com.evernote.util.CollectionUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ValueHolder;
import com.evernote.util.ViewUtils;
import com.obnevio.c2t.C2tUtils;
import com.obnevio.evertask.R;

import broadcast.BroadcastSender;
import app.space.ClipboardUtils;
import services.ServiceLocator;
import app.auth.ContactType;
import logging.Logger2;
import app.auth.SharePrivilege;
import app.thrift.messages.Invitation;
import app.thrift.messages.UserMembership;
import messages.Attachment2;
import messages.AttachmentType;
import messages.Message2;
import mvp.BasePresenter;
import presenters.PresenterPair;
import app.recipient.UserProfileProvider;
import lifecycle.LifecycleTransformers;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the view for both presenters and as the recipient field's activity interface, so
 * recipient edits, sharing results and send results all come back through methods of this one
 * fragment.
 */
public class NewSharingFragment extends TiEvernoteFragment implements
        NewSharingView, SharingCallbacks, RecipientField.ActivityInterface {

    /**
     * Also handed to both sharing presenters in createPresenter, so their log lines carry this
     * fragment's tag.
     */
    protected static final Logger2 LOGGER = Logger2.of(NewSharingFragment.class);

    /**
     * Set in onCreateView and used as the anchor for snackbars and as the reference box when
     * insetting spinner popups; null before the view exists.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private View recipientArea;
    /**
     * Its text becomes the invitation message when the share menu item is chosen.
     */
    private EditText messageInput;
    private PluralFormatter pluralFormatter;
    /**
     * Lives in the header; whether it holds any recipient items enables the share menu item and
     * decides hasPendingChanges.
     */
    private NewShareRecipientField recipientField;
    private View publicLinkTextView;
    /**
     * The permission spinner's own popup background, captured once in onCreateView before any
     * inset is applied, so each touch wraps the original rather than an earlier inset.
     */
    private Drawable popupBackground;
    /**
     * One instance is shared by the header spinner and by every member row's spinner, so all
     * dropdowns get the same right-edge inset.
     */
    private View.OnTouchListener spinnerTouchListener;
    /**
     * Inflated apart from rootView and handed to the adapter as the view of row 0, so the
     * recipient controls scroll with the member list.
     */
    private InterceptableLinearLayout headerLayout;
    /**
     * Inflated at most once, by the first showPublicLink call.
     */
    protected ViewStub publicLinkStub;
    private ViewStub privateLinkStub;
    /**
     * Stays null until showPrivateLink inflates the stub; setRowVisibility reads it to decide
     * whether the first member row shows its divider.
     */
    private View privateLinkView;
    /**
     * Found inside privateLinkView on first inflation; later calls only change its text.
     */
    private TextView privateLinkPermissionsText;
    private Spinner permissionsSpinner;
    /**
     * Kept so setSelectedPermissionIndex can detach and reattach the same listener around a
     * programmatic selection.
     */
    private AdapterView.OnItemSelectedListener spinnerItemListener;
    /**
     * Shown only when sharing is not allowed and the attachment is a notebook.
     */
    private TextView noSharePermissionsDetails;
    /**
     * Chosen in onCreate from the attachment type; stays null when the arguments carry no type.
     */
    private String actionBarTitle;
    /**
     * Read from the arguments for every type; used as the email title and in the presenter's
     * attachment descriptor.
     */
    private String attachmentTitle;
    /**
     * Only filled for notes; startMessageComposer falls back to the share-notebook string when it
     * is null.
     */
    private String notebookTitle;
    /**
     * For a note, the note guid; for a linked notebook, the same value as notebookGuid.
     */
    private String attachmentGuid;
    /**
     * Reset to null in onCreate; for a note it is only set (to the parent notebook) when the note
     * is linked, for a notebook it comes from the linked-notebook argument.
     */
    private String notebookGuid;
    /**
     * Only filled for notes, so the tracking call in onCreateView uses its emptiness to tell a
     * note share from a notebook share.
     */
    private String parentNotebookGuid;
    /**
     * From the FRAGMENT_ID argument; the value 2100 hides the share_to_qqzone menu item.
     */
    private int fragmentId;
    /**
     * Defaults to an empty string when absent and is passed to the share helper built in
     * finishActivity.
     */
    private String storeUrl;
    /**
     * Null until showPublicLink inflates the stub; the click listener and togglePublicLink do
     * nothing while it is null.
     */
    private ViewGroup publicLinkContainer;
    private TextView publicLinkEnabledText;
    private TextView publicLinkPermissionsText;
    /**
     * Disabled while a public-link request runs and re-enabled in its callback, so repeated taps
     * cannot start overlapping requests.
     */
    TextView publicLinkActionText;
    /**
     * Its drawable level records the link state: 0 off, 1 on; updatePublicLinkText and dialog 5476
     * both read that level.
     */
    ImageView publicLinkIcon;
    private TextView shareWithinEvernoteText;
    /**
     * Written by showValidationError before a dialog is shown, then read by dialogs 5482, 5483 and
     * 5484 and passed back to confirmSend.
     */
    private MessageSendInteractor.SharingState sharingState;
    /**
     * Read in the NOTE and NOTEBOOK branches of onCreate and read again for every type at its end.
     */
    private boolean isLinked;
    private boolean isBusiness;
    /**
     * Null when the arguments carry no type; decides which sharing presenter is built and which
     * menu items are visible.
     */
    private AttachmentType attachmentType;
    /**
     * Shared by the icon, the link text and the action text; the view id tells which action to
     * run.
     */
    private View.OnClickListener publicLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An icon tap switches the link on or off; a tap on either text creates or fetches the
            // link and offers it to other apps.
            int id = v.getId();
            if (id == R.id.public_link_icon) {
                togglePublicLink(NewSharingFragment.this);
                return;
            }

            if (id == R.id.public_link_action_text || id == R.id.public_link_text) {
                final NewSharingPresenter presenter = getSharingPresenter();
                // Only note presenters expose public links, and nothing exists to update before
                // showPublicLink has inflated the container.
                if (publicLinkContainer != null && presenter instanceof NoteSharingPresenter) {
                    final NoteSharingPresenter presenter1 = (NoteSharingPresenter) presenter;
                    publicLinkIcon.setEnabled(false);
                    publicLinkActionText.setEnabled(false);
                    final RotateAnimation spin;
                    // The spinner only runs when no link is known yet; with a known link the
                    // request runs without animation, so spin stays null and the callback skips
                    // it.
                    if (presenter1.getPublicLink() == null) {
                        spin = createRotateAnimation();
                        publicLinkIcon.startAnimation(spin);
                    } else {
                        spin = null;
                    }
                    // The request fails with a timeout after TIMEOUT_MILLIS and is bound to the
                    // presenter's lifecycle, so it ends when the presenter goes away.
                    presenter1.createPublicLink()
                            .timeout(NewSharingPresenter.TIMEOUT_MILLIS,
                                    TimeUnit.MILLISECONDS)
                            .compose(LifecycleTransformers.<String>forSingle(presenter1))
                            .subscribe(new BiConsumer<Object, Object>() {
                                @Override
                                public void accept(Object result, Object error) throws Exception {
                                    String link = (String) result;
                                    Throwable throwable = (Throwable) error;
                                    // Re-enabled before branching so the controls work again after
                                    // both success and failure.
                                    publicLinkIcon.setEnabled(true);
                                    publicLinkActionText.setEnabled(true);
                                    if (throwable != null) {
                                        LOGGER.error("mPublicLinkIcon: error()", throwable);
                                        // Ending the repeat lets the rotating icon finish its
                                        // current half turn instead of spinning forever.
                                        if (spin != null) {
                                            spin.setRepeatCount(0);
                                        }
                                        // Every failure, timeout included, shows the same
                                        // check-your-connection toast.
                                        ToastUtils.showShortMessage(R.string.offline_check_your_connection);
                                        return;
                                    }

                                    if (spin != null) {
                                        // The listener is attached before the repeat count is
                                        // cleared so it is in place when the final turn ends.
                                        spin.setAnimationListener(new PublicLinkToggleListener(
                                                NewSharingFragment.this, false));
                                        spin.setRepeatCount(0);
                                    }
                                    // A plain-text send intent carrying the link; each matching
                                    // app gets its own explicit copy below.
                                    Intent shareLinkIntent = new Intent(Intent.ACTION_SEND);
                                    shareLinkIntent.setType("text/plain");
                                    shareLinkIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
                                    // If no outside app matches, removing index -1 throws and this
                                    // catch shows the no-activity toast; the same happens if
                                    // startActivity finds nothing to launch.
                                    try {
                                        final PackageManager pm = ((EvernoteFragmentActivity) mActivity).getPackageManager();
                                        List<ResolveInfo> shareLinkActivities = pm.queryIntentActivities(
                                                shareLinkIntent, 0);

                                        final List<LabeledIntent> shareIntents = new ArrayList<LabeledIntent>();
                                        for (ResolveInfo info : shareLinkActivities) {
                                            String packageName = info.activityInfo.packageName;
                                            // Skips any target whose package name contains the
                                            // prefix of this class's own package, so the app does
                                            // not offer itself.
                                            if (!packageName.contains("com.evernote")) {
                                                Intent targeted = new Intent(shareLinkIntent);
                                                targeted.setComponent(new ComponentName(packageName,
                                                        info.activityInfo.name));
                                                // LabeledIntent keeps each target's own label and
                                                // icon in the chooser.
                                                shareIntents.add(new LabeledIntent(targeted, packageName,
                                                        info.loadLabel(pm),
                                                        info.icon));
                                            }
                                        }

                                        // Get the last intent so it can be used as the intent
                                        // chooser
                                        Intent lastIntent = shareIntents.remove(shareIntents.size() - 1);

                                        // Convert the ArrayList to an array
                                        LabeledIntent[] initalIntents = shareIntents
                                                .toArray(new LabeledIntent[shareIntents.size()]);

                                        // One target becomes the chooser's base intent and the
                                        // rest are added as initial intents, so all non-excluded
                                        // apps appear once. With one target the initial array is
                                        // empty.
                                        Intent chooserIntent = Intent.createChooser(lastIntent,
                                                ((EvernoteFragmentActivity) mActivity)
                                                        .getString(R.string.share_note_link));

                                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initalIntents);
                                        startActivity(chooserIntent);
                                        // Tracked only after the chooser has been launched, so a
                                        // failed lookup records nothing.
                                        AppComponents.tracker().trackDataWarehouseEvent("sharing",
                                                "share_note",
                                                "share_public_url");
                                    } catch (Exception e) {
                                        ToastUtils.showShortMessage(R.string.no_activity_found);
                                    }
                                }
                            });
                }
                // Taps on other views fall through both checks and do nothing.
                return;
            }
        }
    };

    private WeChatMiniProgramShare shareHelper;

    /**
     * Static and given the fragment explicitly; disables both link controls, starts an endless
     * spin and subscribes the toggle with a success listener and an error handler that both
     * receive the same spin. Nothing happens unless a note presenter is active and the link row
     * has been inflated.
     */
    static void togglePublicLink(NewSharingFragment fragment) {
        final NewSharingPresenter presenter = fragment.getSharingPresenter();
        if (fragment.publicLinkContainer != null && presenter instanceof NoteSharingPresenter) {
            fragment.publicLinkActionText.setEnabled(false);
            fragment.publicLinkIcon.setEnabled(false);
            RotateAnimation spin = fragment.createRotateAnimation();
            fragment.publicLinkIcon.startAnimation(spin);
            // The toggle times out after TIMEOUT milliseconds and is bound to the presenter, so it
            // is dropped when the presenter goes away.
            // deletePublicLink() turns the link off, or on when there is none yet.
            Completable toggle = ((NoteSharingPresenter) presenter).deletePublicLink()
                    .timeout(NewSharingPresenter.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .compose(LifecycleTransformers.forCompletable(presenter));
            // Success and error are handled by separate objects so the completable gets one
            // callback for each outcome.
            final PublicLinkErrorHandler activityTrace = new PublicLinkErrorHandler(fragment, spin);
            final PublicLinkSuccessListener publicLinkSuccessListener = new PublicLinkSuccessListener(fragment, spin);
            toggle.subscribe(publicLinkSuccessListener, activityTrace);
        }
    }

    /**
     * The inset is recomputed on every touch because the root view's width and screen position can
     * change between taps. Returning false leaves the touch to the spinner, so it still opens its
     * dropdown.
     */
    class SpinnerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof Spinner) {
                final Spinner spinner = (Spinner) v;
                spinner.setPopupBackgroundDrawable(createPopupBackground(NewSharingFragment.this, popupBackground));
            }
            return false;
        }
    }

    // Insets the dropdown background so it lines up with the right edge of the root view
    static InsetDrawable createPopupBackground(NewSharingFragment fragment, Drawable popupBackground) {
        // Right inset = screen width - (root right edge) + dropdown padding. With a 1080 px
        // screen, a root at x 100 that is 800 px wide and 16 px padding: 1080 - (800 + 100) + 16 =
        // 196 px. A full-width root at x 0 gives just the padding, 16 px.
        int[] location = new int[2];
        fragment.rootView.getLocationOnScreen(location);
        int width = DisplayUtils.getScreenWidth();
        int x = width - (fragment.rootView.getWidth() + location[0])
                + (int) ((EvernoteFragmentActivity) fragment.mActivity).
                getResources().
                getDimension(R.dimen.new_sharing_permissions_dropdown_left_right_padding);
        // Only the right side is inset; left, top and bottom stay 0.
        return new InsetDrawable(popupBackground, 0, 0, x, 0);
    }

    /**
     * Opened with request code 849, which onActivityResult answers by asking the sharing presenter
     * to refetch its data.
     */
    static void startNotebookPublished(NewSharingFragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.mActivity, NotebookPublishedActivity.class);
        intent.putExtra("EXTRA_NOTEBOOK_GUID", fragment.notebookGuid);
        intent.putExtra("EXTRA_IS_LINKED", fragment.isLinked);
        fragment.startActivityForResult(intent, 849);
    }

    /**
     * Opens the message composer in share mode for the note's parent notebook, read-only
     * (allowEdit false), carrying the linked and business flags read in onCreate.
     */
    static void startMessageComposer(NewSharingFragment fragment) {
        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(fragment.mActivity);
        builder.setShareMode(true);
        builder.setAttachmentType(AttachmentType.NOTEBOOK.getValue());
        // The notebook attachment is the parent notebook of the note being shared, which is only
        // filled for note shares.
        builder.setAttachmentGuid(fragment.parentNotebookGuid);
        builder.setLinked(fragment.isLinked);
        builder.setBusiness(fragment.isBusiness);
        String notebookTitle = fragment.notebookTitle;
        builder.setAttachmentTitle(notebookTitle == null
                ? ((EvernoteFragmentActivity) fragment.mActivity).getResources()
                .getString(R.string.share_notebook_actionbar) : notebookTitle);
        builder.setAllowEdit(false);
        builder.setOriginId(5475);
        fragment.startActivity(builder.build());
    }

    @NonNull
    private RotateAnimation createRotateAnimation() {
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so with 0.5 on both axes the icon turns half
        // a turn about its centre every 500 ms.
        RotateAnimation animation = new RotateAnimation(0.0F, 180.0F, 1, 0.5F, 1, 0.5F);
        // -1 is Animation.INFINITE; callers stop it by setting the repeat count back to 0.
        animation.setRepeatCount(-1);
        animation.setDuration(500L);
        return animation;
    }

    /**
     * Turns the new-recipient spinner's position into the message-send privilege level in reverse
     * order: position 0 gives 2, 1 gives 1, 2 gives 0. Any other position leaves the level
     * unchanged.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    getMessageSendPresenter().mPrivilegeLevel = 2;
                    break;
                case 1:
                    getMessageSendPresenter().mPrivilegeLevel = 1;
                    break;
                case 2:
                    getMessageSendPresenter().mPrivilegeLevel = 0;
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * The recipient bubble field's scroll view, found in the header; the header's touch
     * interceptor checks whether it can scroll.
     */
    private StretchScrollView scrollView;
    /**
     * Created with the fragment; until setMembers runs it holds no members, so it shows just the
     * header and c2t rows.
     */
    private MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(null);

    @Override
    public void hideShareUpdateProgressDialog() {
        // Removes dialog 5477, the non-cancelable progress dialog shown by the method below.
        betterRemoveDialog(5477);
    }

    @Override
    public void showShareUpdateProgressDialog() {
        // Logs the caller's stack trace so it is visible which presenter path raised the progress
        // dialog.
        LOGGER.debug("showShareUpdateProgressDialog(): " + CrashReporter.getCallerStackTrace(5), null);
        betterShowDialog(5477);
    }

    @Override
    public void showSnackbar(@StringRes int id) {
        SnackbarUtils.showSnackbar2(id);
    }

    @Override
    public void showToast(@StringRes int id) {
        ToastUtils.showShortMessage(id);
    }

    @Override
    public void openEmailComposer(String title, String guid, boolean isPublished, String publicLink) {
        // The title parameter is ignored; attachmentTitle is used instead. Request code 235 routes
        // the result to the email branch of onActivityResult.
        // The email screen takes the note by guid (and its linked notebook for a linked note);
        // the public link is not passed on.
        String linkedNotebookGuid = getSharingPresenter().getLinkedNotebookGuid();
        Intent intent = getAccount().notes()
                .createEmailIntent(mActivity, attachmentTitle, guid, linkedNotebookGuid != null, linkedNotebookGuid);
        intent.putExtra("EXTRA_SHOW_RESULT_TOAST", false);
        startActivityForResult(intent, 235);
    }

    @Override
    public void showEmailResult(boolean isError) {
        // Before onCreateView the root is null, so the snackbar falls back to the activity's
        // content view; with no activity either, a null view is passed on.
        View view = rootView;
        if (view == null) {
            BetterFragmentActivity activity = mActivity;
            if (activity != null) {
                view = activity.findViewById(android.R.id.content);
            }
        }
        SnackbarUtils.showSnackbarOnView(view,
                isError ? R.string.email_failed : R.string.email_success, 0);
    }

    @Override
    public void copyInternalLink(final String link) {
        // The link goes to the clipboard first, then rootView gets a confirmation snackbar.
        ClipboardUtils.copy(link, false);
        SnackbarUtils.showSnackbarOnView(rootView, R.string.internal_link_copy_success, 0);
    }

    @Override
    public void showPeopleWithAccess(List<NewSharingPresenter.SharingMember> recipients) {
        // Members the presenter does not treat as shareable are dropped before display; the log
        // line records the sizes before and after filtering.
        List<NewSharingPresenter.SharingMember> filteredRecipients = getSharingPresenter().filterShareable(recipients);
        LOGGER.debug("showPeopleWithAccess(): adapter != null " + (adapter != null) +
                ", recipients " + (recipients != null ? recipients.size() : null) + ", filtered recipients " +
                filteredRecipients.size(), null);
        if (adapter != null) {
            NewSharingPresenter presenter = getSharingPresenter();
            // Each member is mapped through SharingMemberMapper on the calling thread; blockingGet
            // returns the finished list at once because fromIterable does not switch threads.
            adapter.setMembers((List) Observable.fromIterable(filteredRecipients)
                    .map(new SharingMemberMapper(presenter)).toList().blockingGet());
        }
    }

    @Override
    public boolean isViewAttached() {
        return isAttachedToActivity();
    }

    @Override
    public String getActionBarTitle() {
        return actionBarTitle;
    }

    @Override
    public void showPrivateLink(@StringRes int resId) {
        // The stub is inflated only on the first call, and the row's click delegates to the same
        // presenter action as the copy_private_link menu item.
        if (privateLinkView == null) {
            privateLinkView = privateLinkStub.inflate();
            privateLinkPermissionsText = privateLinkView.findViewById(R.id.private_link_permissions_text);
            privateLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSharingPresenter().onPrivateLinkClicked();
                }
            });
        }
        // Later calls only swap the permissions text.
        privateLinkPermissionsText.setText(resId);
    }

    @Override
    public void showPublicLink(boolean publicLinkEnabled) {
        // The first call inflates the stub, looks up its views and attaches
        // publicLinkClickListener to the icon, link text and action text; later calls only update
        // the state.
        if (publicLinkContainer == null) {
            publicLinkContainer = (ViewGroup) publicLinkStub.inflate();
            publicLinkIcon =
                    (ImageView) publicLinkContainer.findViewById(R.id.public_link_icon);
            publicLinkTextView = publicLinkContainer.findViewById(R.id.public_link_text);
            publicLinkIcon.setOnClickListener(publicLinkClickListener);
            publicLinkTextView.setOnClickListener(publicLinkClickListener);
            publicLinkEnabledText = (TextView) publicLinkContainer.findViewById(R.id.public_link_enabled_text);
            publicLinkPermissionsText =
                    (TextView) publicLinkContainer.findViewById(R.id.public_link_permissions_text);
            publicLinkActionText = (TextView) publicLinkContainer.findViewById(R.id.public_link_action_text);
            publicLinkActionText.setOnClickListener(publicLinkClickListener);
        }
        // Level 1 means on and 0 means off; updatePublicLinkText reads this level back to pick the
        // texts.
        publicLinkIcon.setImageLevel(publicLinkEnabled ? 1 : 0);
        updatePublicLinkText();
    }

    /**
     * Picks the on or off title and description from the icon's drawable level; any other level
     * leaves the texts as they are. Does nothing before showPublicLink has inflated the row.
     */
    protected void updatePublicLinkText() {
        if (publicLinkContainer != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) publicLinkEnabledText.getLayoutParams();
            int level = publicLinkIcon.getDrawable().getLevel();
            if (level == 0) {
                publicLinkEnabledText.setText(R.string.shareable_link_off);
                publicLinkPermissionsText.setText(R.string.shareable_link_off_desc);
            } else if (level == 1) {
                publicLinkEnabledText.setText(R.string.shareable_link_on);
                publicLinkPermissionsText.setText(R.string.shareable_link_on_desc);
            }
            // The layout params are applied again after the text changes.
            publicLinkEnabledText.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showOperationFailed() {
        ToastUtils.showShortMessage(R.string.operation_failed);
    }

    @Override
    public void setContactImportBlocked(boolean contactImportBlocked) {

    }

    @Override
    public void showSnackbarMessage(String message) {
        SnackbarUtils.showSnackbarFull(null, message,
                null, null, 0);
    }

    @Override
    public void setSelectedPermissionIndex(int privilegeLevel) {
        // The listener is detached during setSelection so a programmatic selection does not run
        // spinnerListener and overwrite the send presenter's privilege level. The null check
        // covers calls that arrive before onCreateView.
        if (permissionsSpinner != null) {
            permissionsSpinner.setOnItemSelectedListener(null);
            permissionsSpinner.setSelection(getSharingPresenter().mapPrivilegeLevel(privilegeLevel));
            permissionsSpinner.setOnItemSelectedListener(spinnerItemListener);
        }
    }

    @Override
    public void setCanShare(boolean canShare) {
        // Without permission the recipient area, message box and heading are hidden; the
        // explanation appears only for notebooks, so a note just loses the controls.
        if (canShare) {
            noSharePermissionsDetails.setVisibility(View.GONE);
            recipientArea.setVisibility(View.VISIBLE);
            messageInput.setVisibility(View.VISIBLE);
            shareWithinEvernoteText.setVisibility(View.VISIBLE);
        } else {
            if (attachmentType == AttachmentType.NOTEBOOK) {
                noSharePermissionsDetails.setVisibility(View.VISIBLE);
            } else {
                noSharePermissionsDetails.setVisibility(View.GONE);
            }
            recipientArea.setVisibility(View.GONE);
            messageInput.setVisibility(View.GONE);
            shareWithinEvernoteText.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishActivity() {
        // The helper is created here only if none exists; its note guid comes from the first
        // presenter when one exists, otherwise it stays empty.
        if (shareHelper == null) {
            String noteGuid = "";
            // finishActivity can run from onCreate before super.onCreate has run, so the presenter
            // may not exist yet.
            if (getPresenter() != null && !((PresenterPair) getPresenter()).getPresenters().isEmpty()) {
                NewSharingPresenter presenter =
                        (NewSharingPresenter) ((PresenterPair) getPresenter()).getPresenters().get(0);
                noteGuid = presenter.getAttachmentGuid();
            }
            shareHelper = new WeChatMiniProgramShare(getContext(), noteGuid, isBusiness, storeUrl);
        }
        // The screen closes: the helper's pending WeChat requests and polls are dropped.
        shareHelper.release();

        // The activity reference is null once the fragment is detached, in which case nothing is
        // finished.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Each recipient change refreshes the toolbar, where onPrepareMenu enables the share item only
     * while the recipient field holds items.
     */
    @Override
    public void onRecipientsResolved(List<RecipientItem> resolved) {
        refreshToolbar();
    }

    @Override
    public void onRecipientTextChanged() {
        refreshToolbar();
    }

    @Override
    public void onRecipientRemoved(RecipientItem recipientItem) {
        refreshToolbar();
    }

    /**
     * The send counts as a success only when the message carries at least one attachment; the
     * first attachment's type picks the note or notebook toast. Success requests a manual sync and
     * closes the screen; a null message or one without attachments shows error dialog 5478
     * instead.
     */
    @Override
    public void onSuccess(long l, Message2 message2) {
        boolean isSuccess = true;
        if (message2 == null || CollectionUtils.isNullOrEmpty(message2.getAttachments())) {
            isSuccess = false;
        } else {
            AttachmentType type = ((Attachment2) message2.getAttachments().get(0)).getType();
            ToastUtils.showText(((EvernoteFragmentActivity) mActivity).getString(
                    type == AttachmentType.NOTE ? R.string.sending_note : R.string.sending_notebook), Toast.LENGTH_LONG);
            SyncService.requestSync(new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                    "auto sync after sending share " + this.getClass().getName());
        }

        if (isSuccess) {
            finishActivity();
        } else {
            betterShowDialog(5478);
        }
    }

    @Override
    public void onSendQueued(Attachment2 attachment) {
        // A send queued until the device is online still closes the screen, with a toast naming
        // note or notebook.
        ToastUtils.showText(((EvernoteFragmentActivity) mActivity).getString(
                attachment.getType() == AttachmentType.NOTE ? R.string.sending_after_online_note
                        : R.string.sending_after_online_notebook), Toast.LENGTH_LONG);
        finishActivity();
    }

    @Override
    public void onError(Exception e) {
        // Every send exception shows the same generic error dialog.
        betterShowDialog(5478);
    }

    @Override
    public void setSendInProgress(boolean b) {

    }

    @Override
    public void broadcastSendResult(MessageSendResult sendResult) {
        // Skipped when the fragment has no activity, since the broadcast needs a context.
        BetterFragmentActivity activity = mActivity;
        if (activity != null) {
            BroadcastSender.send(activity, DisplayUtils.createIntent(sendResult));
        }
    }

    @Override
    public void onThreadCreated(ThreadInfo2 threadInfo) {

    }

    /**
     * The share went out as a new message about the entity: opens the shared note (note viewer)
     * or notebook (notebook screen) and closes the share screen.
     */
    @Override
    public void setSharedEntity(Attachment2 entity) {
        // Without an activity, an entity or its guid, nothing is opened, but the screen still
        // closes.
        BetterFragmentActivity activity = mActivity;
        if (activity != null && entity != null && entity.getGuid() != null) {
            Intent intent;
            if (entity.getType() == AttachmentType.NOTEBOOK) {
                intent = ActivityIntents.notebooks(activity);
                intent.putExtra("NOTEBOOK_GUID", entity.getGuid());
            } else {
                intent = new Intent(activity, ActivityIntents.ActivityRouter.getNoteViewerActivity());
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("NOTE_GUID", entity.getGuid());
            }
            // Adds the current account to the intent so the opened screen uses the same account.
            AppComponents.accountManager().addAccountExtraToIntent(intent, getAccount());
            startActivity(intent);
        }
        finishActivity();
    }

    /**
     * Relies on the PresenterPair built in createPresenter, where the message-send presenter is
     * the second element; changing that order breaks this cast.
     */
    public MessageSendPresenter getMessageSendPresenter() {
        return (MessageSendPresenter) ((PresenterPair) getPresenter()).getPresenters().get(1);
    }

    /**
     * The sharing presenter is always the first element of the pair built in createPresenter.
     */
    public NewSharingPresenter getSharingPresenter() {
        return (NewSharingPresenter) ((PresenterPair) getPresenter()).getPresenters().get(0);
    }

    @Override
    protected String getFragmentName() {
        return "NewSharingFragment";
    }

    @Override
    public int getDialogId() {
        return 5475;
    }

    @Override
    public int getMenuResId() {
        return R.menu.new_sharing_menu;
    }

    /**
     * Builds the two presenters from the fields set in onCreate, so it must run after them. The
     * PrivilegeException instance serves as the attachment descriptor (guid, title, type) for the
     * send presenter.
     */
    @NonNull
    @Override
    public BasePresenter createPresenter() {

        MessageSyncService.PrivilegeException e = new MessageSyncService.PrivilegeException();
        e.setGuid(attachmentGuid);
        e.setTitle(attachmentTitle);
        e.setType(attachmentType);
        // The application context is used for MessageSyncHelper rather than the activity.
        Context context = Evernote.getAppContext();
        MessageSendInteractor messageSendInteractor = new MessageSendInteractor(getAccount(),
                new UserProfileProvider(), new MessageSyncHelper(context, getAccount()));
        MessageSendPresenter messageSendPresenter = new MessageSendPresenter(
                Logger2.of(MessageSendPresenter.class), messageSendInteractor, e, new DisplayUtils(mActivity),
                notebookGuid);
        NewSharingPresenter sharingPresenter;

        // Notebooks get a notebook presenter; notes and any other type get a note presenter. A
        // null attachmentType makes this switch throw.
        switch (attachmentType) {
            case NOTEBOOK:
                try {
                    // The session is keyed by notebookGuid for linked notebooks and attachmentGuid
                    // otherwise; onCreate already made the two equal for a linked notebook.
                    sharingPresenter = new NotebookSharingPresenter(LOGGER,
                            new ShareUtils(mActivity, getAccount()),
                            new DisplayUtils(mActivity),
                            new NotebookShareSession(mActivity, getAccount(),
                                    this.isLinked ? this.notebookGuid : this.attachmentGuid, this.isLinked),
                            this.attachmentGuid,
                            this.notebookGuid,
                            this.isLinked,
                            this.isBusiness,
                            getAccount());
                } catch (Exception e2) {
                    // If building the notebook presenter throws, the screen falls back to a note
                    // presenter with the same fields instead of failing.
                    LOGGER.error("createPresenter(): error encountered", e2);
                    sharingPresenter = new NoteSharingPresenter(LOGGER,
                            new ShareUtils(mActivity, getAccount()),
                            new DisplayUtils(mActivity),
                            pluralFormatter,
                            getAccount().getSingleNoteShareClient(),
                            getAccount(),
                            this.attachmentGuid,
                            this.parentNotebookGuid,
                            this.notebookGuid,
                            this.isLinked,
                            this.isBusiness);
                }
                break;
            case NOTE:
            default:
                sharingPresenter = new NoteSharingPresenter(LOGGER,
                        new ShareUtils(mActivity, getAccount()),
                        new DisplayUtils(mActivity),
                        pluralFormatter,
                        getAccount().getSingleNoteShareClient(),
                        getAccount(),
                        this.attachmentGuid,
                        this.parentNotebookGuid,
                        this.notebookGuid,
                        this.isLinked,
                        this.isBusiness);
        }

        // The order here fixes the indexes read by getSharingPresenter (0) and
        // getMessageSendPresenter (1).
        return new PresenterPair<>(sharingPresenter, messageSendPresenter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 235 is the email composer started by openEmailComposer; 839 and 849 make the
        // sharing presenter refetch; any other code goes to the base class.
        if (requestCode != 235) {
            if (requestCode != 839 && requestCode != 849) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                getSharingPresenter().fetchData2();
            }
        } else {
            EmailActivityResult result;
            // A missing intent or missing result extra is treated as the default result.
            if (data == null
                    || (result = (EmailActivityResult) data.getParcelableExtra("EXTRA_RESULT")) == null) {
                result = EmailActivityResult.getDEFAULT();
            }
            NewSharingPresenter presenter = getSharingPresenter();
            // Only a successful email is tracked.
            if (result.isSuccess()) {
                AppComponents.tracker().trackDataWarehouseEvent("sharing", "share_note", "share_email");
            }
            // Reports through the presenter's attached view; a result that is neither a success
            // nor a send failure shows nothing.
            NewSharingView view = (NewSharingView) presenter.getView();
            if (view != null) {
                if (result.isSuccess()) {
                    view.showEmailResult(false);
                } else if (result.isSendFailed()) {
                    view.showEmailResult(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Fetched first because createPresenter passes it to the note presenter and dialog 5482
        // formats with it.
        pluralFormatter = ServiceLocator.INSTANCE.get(this, PluralFormatterProvider.class).getFormatter();

        Bundle bundle = getArguments();
        // -1 marks a missing type: the switch below is skipped, so the title, guids and tracking
        // stay unset and attachmentType stays null.
        int value = bundle.getInt("ExtraAttachmentType", -1);
        fragmentId = bundle.getInt("FRAGMENT_ID");
        // Cleared so only the branches below decide it; a non-linked note keeps it null.
        notebookGuid = null;
        storeUrl = bundle.getString("NOTE_STOREURL", "");

        String tableName = null;
        // Each branch fills the title, guids and the table name used for tracking.
        if (value >= 0) {
            attachmentType = AttachmentType.findByValue(value);
            switch (attachmentType) {
                case NOTE:
                    actionBarTitle = ((EvernoteFragmentActivity) mActivity)
                            .getString(R.string.share_note_actionbar);
                    attachmentGuid = bundle.getString("ExtraAttachmentGuid");
                    parentNotebookGuid = bundle.getString("EXTRA_NOTEBOOK_GUID");
                    notebookTitle = bundle.getString("ExtraNotebookTitle");
                    isLinked = bundle.getBoolean("EXTRA_IS_LINKED", false);
                    // For a linked note the parent notebook doubles as the linked notebook guid.
                    if (isLinked) {
                        notebookGuid = parentNotebookGuid;
                    }
                    isBusiness = bundle.getBoolean("EXTRA_IS_BUSINESS", false);
                    tableName = "note";
                    break;
                case NOTEBOOK:
                    actionBarTitle = ((EvernoteFragmentActivity) mActivity)
                            .getString(R.string.share_notebook_actionbar);
                    isLinked = bundle.getBoolean("EXTRA_IS_LINKED", false);
                    notebookGuid = bundle.getString("ExtraAttachmentLinkedNBGuid");
                    // A linked notebook is addressed by its linked guid; otherwise the plain
                    // attachment guid is used.
                    attachmentGuid = isLinked ? notebookGuid
                            : bundle.getString("ExtraAttachmentGuid");
                    tableName = "notebook";
                    break;
                // A type other than note or notebook is logged and the screen closes.
                default:
                    LOGGER.error("onCreate(): incorrect attachment type. finishing activity", null);
                    finishActivity();
                    break;
            }
        }

        // Tracked only on a fresh creation, not when the fragment is restored from saved state.
        if (tableName != null && savedInstanceState == null) {
            Tracker.trackEvent("sharing", "load_share_screen", tableName);
        }

        // Read for every type, including the ones that skip the switch.
        attachmentTitle = bundle.getString("ExtraAttachmentTitle");

        // Read again here for every type, so a notebook share also gets isBusiness, which its
        // branch does not read.
        isLinked = bundle.getBoolean("EXTRA_IS_LINKED", false);

        isBusiness = bundle.getBoolean("EXTRA_IS_BUSINESS", false);

        // Offline, the screen shows a toast and closes, but execution continues and super.onCreate
        // still runs.
        if (DisplayUtils.isOffline(mActivity)) {
            ToastUtils.showShortMessage(R.string.new_sharing_offline_error);
            finishActivity();
        }

        // Runs after every field above has been filled from the arguments.
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class's view is not used; this method returns its own inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.new_sharing_fragment, container, false);
        setToolbar((Toolbar) rootView.findViewById(R.id.toolbar));

        recyclerView = rootView.findViewById(R.id.list);

        // Inflated with the container only for layout params and not attached; it is placed into
        // the list by the adapter as row 0.
        headerLayout = (InterceptableLinearLayout) inflater.inflate(R.layout.new_sharing_header,
                container, false);
        // While the recipient scroll view can scroll either way, a finger-down asks the header's
        // parent not to intercept, so the inner field keeps the drag. Returning false never
        // consumes the event.
        headerLayout.setTouchInterceptor(new TouchInterceptor() {
            @Override public boolean onInterceptTouch(MotionEvent event) {
                if (scrollView != null
                        && (scrollView.canScrollVertically(-1)
                        || scrollView.canScrollVertically(1))) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Disallow parent to intercept touch event while the recipient field can scroll
                        headerLayout.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return false;
            }
        });

        recipientArea = headerLayout.findViewById(R.id.recipient_area);
        noSharePermissionsDetails = headerLayout.findViewById(R.id.no_share_permissions_details);
        shareWithinEvernoteText = headerLayout.findViewById(R.id.share_within_evernote_text);
        messageInput = headerLayout.findViewById(R.id.message_input);

        recipientField = headerLayout.findViewById(R.id.recipient_field);
        recipientField.setAnchorView(recipientArea);
        recipientField.setActivityInterface(this);
        scrollView = headerLayout.findViewById(R.id.bubble_field_scroll_view);
        privateLinkStub = headerLayout.findViewById(R.id.private_link_stub);

        // A fixed size lets the list skip relayout of itself when only its contents change.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // On each move the list asks its own parent not to intercept, so vertical drags stay with
        // the list. It returns false and never handles events itself.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }

            @Override public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Permissions spinner for the new recipients
        permissionsSpinner = headerLayout.findViewById(R.id.permissions_spinner);
        // Captured before the touch listener starts wrapping it in insets.
        popupBackground = permissionsSpinner.getPopupBackground();

        PermissionsSpinnerAdapter permissionsSpinnerAdapter = new PermissionsSpinnerAdapter(mActivity, false);
        // The new-recipient spinner offers every permission level.
        permissionsSpinnerAdapter.setShowAll(true);
        permissionsSpinner.setAdapter(permissionsSpinnerAdapter);
        spinnerTouchListener = new SpinnerTouchListener();
        permissionsSpinner.setOnTouchListener(spinnerTouchListener);
        spinnerItemListener = spinnerListener;
        permissionsSpinner.setOnItemSelectedListener(spinnerItemListener);
        // The spinner starts on full access, and the send presenter's level is set to 2 directly
        // rather than waiting for the spinner's selection callback.
        permissionsSpinner
                .setSelection(getSharingPresenter().mapPrivilegeLevel(NewSharingPresenter.AccessLevel.FULL_ACCESS.ordinal()));
        getMessageSendPresenter().mPrivilegeLevel = 2;

        publicLinkStub = headerLayout.findViewById(R.id.public_link_stub);

        // parentNotebookGuid is only set for note shares, so its presence separates the two
        // tracking events.
        if (!NullSafeStrings.isEmptyText(parentNotebookGuid)) {
            Tracker.trackEventWithExtra("share_note",
                "share_single_note", "", null);
        } else {
            Tracker.trackEventWithExtra("share_note",
                "share_single_notebook", "", null);
        }
        return rootView;
    }

    /**
     * Each time the fragment is destroyed a sync with default options is requested.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncService.requestSync(new SyncService.SyncOptions(), "NewSharingFragment Sync");
    }

    @Override
    public void onExit() {
        super.onExit();
        // The keyboard is hidden after the base exit handling.
        KeyboardUtils.hideKeyboard(mActivity);
    }

    /**
     * Each handled item returns true except share_to_qqzone, which sets result 7, finishes the
     * host and then falls through to the base class. Unknown ids and a null item also go to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            int id = item.getItemId();
            switch (id) {
                case R.id.share_to_qqzone:
                    getHostActivity().setResult(7);
                    getHostActivity().finish();
                    Tracker.trackEventWithValue(
                        "share", "click_share_qzone",
                        "share_qzone", 1L);
                    break;
                case R.id.share:
                    // Tracking tells note from notebook by the sharing presenter's class.
                    if (getSharingPresenter() instanceof NoteSharingPresenter) {
                        Tracker.trackEvent("sharing", "share_note",
                            "share_invite");
                    } else {
                        Tracker.trackEvent("sharing", "share_notebook",
                            "share_invite");
                    }
                    MessageSendPresenter sendPresenter = getMessageSendPresenter();
                    // Sends with the current message text; validation and send failures come back
                    // through showValidationError and showSendFailure.
                    sendPresenter.sendInvitation(messageInput.getText().toString());
                    KeyboardUtils.hideKeyboard(mActivity);
                    return true;
                case R.id.public_link_settings:
                    betterShowDialog(5476);
                    return true;
                case R.id.copy_private_link:
                    Tracker.trackEvent("sharing", "share_note",
                        "share_internal_url");
                    getSharingPresenter().onPrivateLinkClicked();
                    return true;
                case R.id.copy_to_email:
                    NewSharingPresenter sharingPresenter = getSharingPresenter();
                    String title = attachmentTitle;
                    // Goes through the presenter's attached view, normally this fragment; the
                    // share counts as published when the presenter has a public link.
                    NewSharingView view = ((NewSharingView) sharingPresenter.getView());
                    if (view != null) {
                        view.openEmailComposer(title, sharingPresenter.getAttachmentGuid(),
                                sharingPresenter.getPublicLink() != null, sharingPresenter.getPublicLink());
                    }
                    return true;
                case R.id.stop_sharing:
                    // The actual unshare waits for confirmation in dialog 5486.
                    betterShowDialog(5486);
                    return true;
                default:
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // Runs over every item each time the menu is prepared, so visibility follows the current
        // presenter state.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            switch (item.getItemId()) {
                case R.id.copy_private_link:
                    // The private link copy applies only to notes.
                    item.setVisible(attachmentType == AttachmentType.NOTE);
                    break;
                case R.id.copy_to_email:
                    // Email copy needs a note whose presenter allows copying the public link.
                    item.setVisible(attachmentType == AttachmentType.NOTE && getSharingPresenter().canCopyPublicLink());
                    break;
                case R.id.velvitra_stop_share_space:
                // These items are always hidden on this screen.
                case R.id.profile_add_contact:
                case R.id.profile_clear_unread:
                case R.id.profile_config_link:
                case R.id.profile_message_setting:
                case R.id.profile_message_sync:
                    item.setVisible(false);
                    break;
                case R.id.public_link_settings:
                    item.setVisible(getSharingPresenter().canManagePublicLinks());
                    break;
                case R.id.share:
                    // The share item is enabled only while the recipient field holds at least one
                    // recipient; the recipient callbacks refresh this.
                    item.setEnabled(!CollectionUtils.isNullOrEmpty(recipientField.getRecipientItems()));
                    break;
                case R.id.share_to_qqzone:
                    // Fragment id 2100 hides this item; every other id shows it.
                    if (fragmentId == 2100) {
                        item.setVisible(false);
                        break;
                    }
                    item.setVisible(true);
                    break;
                case R.id.stop_sharing:
                    item.setEnabled(getSharingPresenter().isUnshareEnabled());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Dialog buildDialog(final int dialogId) {
        // Builds a fresh dialog for each numbered id; ids not listed go to the base class.
        switch (dialogId) {
            case 5476:
                final String[] titleArray =
                        ((EvernoteFragmentActivity) mActivity).getResources()
                                .getStringArray(R.array.public_link_settings_title);
                final String[] descArray =
                        ((EvernoteFragmentActivity) mActivity).getResources().getStringArray(
                                R.array.public_link_settings_desc);
                // Option 0 stands for the link on and option 1 for off, so the initial check
                // follows the presenter's current public-share state.
                final ValueHolder<Integer> selection = new ValueHolder<>(getSharingPresenter().isPublicShare() ? 0 : 1);
                // The adapter reads the parallel title and description arrays by position and
                // marks the row whose position equals the current selection.
                final BaseAdapter adapter = new BaseAdapter() {

                    @Override
                    public int getCount() {
                        return titleArray.length;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Rows are recycled, so every field, including the layout rule below, is
                        // set on each call.
                        if (convertView == null) {
                            convertView =
                                    ((EvernoteFragmentActivity) mActivity).getLayoutInflater().inflate(
                                            R.layout.sharing_public_settings_row, parent, false);
                        }

                        TextView title = (TextView) convertView.findViewById(R.id.title);
                        title.setText(titleArray[position]);

                        TextView description = (TextView) convertView.findViewById(R.id.desc);

                        RelativeLayout.LayoutParams alignLeft = (RelativeLayout.LayoutParams) title.getLayoutParams();
                        // A non-empty description is shown and the title gets CENTER_VERTICAL; an
                        // empty one hides the description and removes that rule, so a reused row
                        // never keeps the other state.
                        if (!NullSafeStrings.isEmptyText(descArray[position])) {
                            description.setText(descArray[position]);
                            description.setVisibility(View.VISIBLE);
                            alignLeft.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        } else {
                            description.setVisibility(View.GONE);
                            int unusedViewValue = ViewUtils.NONE;
                            int unusedReporterValue = CrashReporter.DEFAULT_VALUE;
                            alignLeft.removeRule(RelativeLayout.CENTER_VERTICAL);
                        }

                        title.setLayoutParams(alignLeft);


                        CheckedTextView check = (CheckedTextView) convertView.findViewById(R.id.check);
                        // Compares the boxed selection with the row position, so exactly one row
                        // is checked.
                        check.setChecked(selection.value.equals(position));

                        return convertView;
                    }
                };
                return new ENAlertDialogBuilder(new ContextThemeWrapper(mActivity,
                        R.style.FitsSystemWindowsFalse))
                        .setSingleChoiceItems(adapter, selection.value, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selection.value = which;
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setTitle(R.string.shareable_link)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (publicLinkIcon == null) {
                                            LOGGER.warn("Link icon is null, showPublicLink() not called, background thread too slow", null);
                                        } else {
                                            // Toggles only when the chosen option differs from the
                                            // current state. Link on (level 1) and option 1 (off)
                                            // chosen: 1 == 1, so it switches off. Link off (level
                                            // 0) and option 1 chosen: no change.
                                            if (publicLinkIcon.getDrawable().getLevel() == selection.value) {
                                                togglePublicLink(NewSharingFragment.this);
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .create();
            case 5477:
                // Indeterminate and not cancelable; shown and removed through the two
                // progress-dialog methods above.
                ProgressDialog busyDialog = new ProgressDialog(mActivity);
                busyDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(
                        R.string.updating_share_settings));
                busyDialog.setIndeterminate(true);
                busyDialog.setCancelable(false);
                return busyDialog;
            case 5478:
                // The generic error dialog, also the fallback of the validation, send and confirm
                // paths.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.new_sharing_error_title)
                        .setMessage(R.string.new_sharing_error_body)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
            case 5479:
                // Shown by showSendFailure when no recipient is eligible.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(R.string.no_valid_contacts_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
            case 5481:
                // The message is formatted with the number 49.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(String.format(
                                ((EvernoteFragmentActivity) mActivity).getString(
                                        R.string.too_many_contacts_message),
                                Integer.valueOf(49)))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
            case 5480:
                // Shown by showSendFailure for an empty-recipients failure.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.trying_to_chat_with_self_title)
                        .setMessage(R.string.trying_to_chat_with_self_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
            case 5486:
                // The count is taken over the members that are shown, after the same shareable
                // filter as the list.
                List<NewSharingPresenter.SharingMember> sharingMembers = getSharingPresenter().filterShareable(getSharingPresenter().getRecipients());
                getSharingPresenter().countRecipients(sharingMembers);
                // Title and message follow the attachment type, while the tracking below follows
                // the presenter's class.
                final boolean isNote = attachmentType == AttachmentType.NOTE;
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(isNote ? R.string.unshare_all_note_title
                                : R.string.unshare_all_notebook_title)
                        .setMessage(isNote ? R.string.unshare_all_note_message
                                : R.string.unshare_all_notebook_message)
                        .setPositiveButton(R.string.stop_sharing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                final NewSharingPresenter presenter = getSharingPresenter();
                                if (presenter instanceof NoteSharingPresenter) {
                                    Tracker.trackEvent("sharing", "share_note",
                                        "stop_share_everyone");
                                } else {
                                    Tracker.trackEvent("sharing", "share_notebook",
                                        "stop_share_everyone");
                                }
                                // Runs after tracking; the Cancel button has no listener and only
                                // closes the dialog.
                                presenter.unshareAll();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).create();
            case 5483:
                ENAlertDialogBuilder unblockContactBuilder = new ENAlertDialogBuilder(mActivity);
                unblockContactBuilder.setTitle(R.string.unblock_contact_on_send_title);
                // Only a blocked-contact state can fill this dialog; any other state yields the
                // generic error dialog instead.
                if (sharingState instanceof MessageSendInteractor.BlockedContactException) {
                    MessageSendInteractor.BlockedContactException state = (MessageSendInteractor.BlockedContactException) sharingState;
                    ThreadRecipient recipient = state.mBlockedContact;
                    // The blocked contact's name goes into a string that is rendered as HTML.
                    String fmtBody = ((EvernoteFragmentActivity) mActivity).getString(R.string.unblock_contact_on_send_body,
                            recipient.user.getName());
                    unblockContactBuilder.setMessage(Html.fromHtml(fmtBody));
                    unblockContactBuilder.setPositiveButton(R.string.send,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    betterRemoveDialog(dialogId);
                                    // The dialog is removed first, then the stored state is passed
                                    // back so the send can continue.
                                    getMessageSendPresenter().confirmSend(sharingState);
                                }
                            });
                    unblockContactBuilder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    betterRemoveDialog(dialogId);
                                }
                            });
                } else {
                    return buildDialog(5478);
                }
                return unblockContactBuilder.create();
            case 5484:
                ENAlertDialogBuilder onSendPermissionBuilder = new ENAlertDialogBuilder(mActivity);
                onSendPermissionBuilder.setTitle(R.string.privilege_warning_dialog_title);
                // A null warning means the state holds no recipients, so the generic error dialog
                // is built instead.
                if (buildPermissionWarning() != null) {
                    onSendPermissionBuilder.setMessage(buildPermissionWarning());
                } else {
                    return buildDialog(5478);
                }
                onSendPermissionBuilder.setPositiveButton(R.string.btn_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getMessageSendPresenter().confirmSend(sharingState);
                                betterRemoveDialog(dialogId);
                            }
                        });
                onSendPermissionBuilder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(dialogId);
                            }
                        });

                return onSendPermissionBuilder.create();
            case 5482:
                // Stays empty unless the stored state is an external-users state, in which case
                // the dialog shows an empty message.
                String body = "";
                if (this.sharingState instanceof MessageSendInteractor.ExternalUsersException) {
                    MessageSendInteractor.ExternalUsersException externalUsersState =
                            (MessageSendInteractor.ExternalUsersException) this.sharingState;
                    List<String> externalUsers = externalUsersState.getNamesOfExternalUsers();
                    // The body is the question, an HTML line break, then a plural statement with N
                    // set to the count of external users and USERLIST set to their joined names.
                    body = new StringBuilder(((EvernoteFragmentActivity) mActivity).
                            getString(R.string.business_chat_share_question)).append("<br/>").
                            append(pluralFormatter.format(R.string.plural_business_chat_share_statement,
                                    "N", Integer.toString(externalUsers.size()),
                                    "USERLIST", ContactNameUtil.joinNames(mActivity, externalUsers))
                            ).toString();
                }
                Spanned message = Html.fromHtml(body);
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.business_chat_share_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK confirms the send with the stored state before removing the
                                // dialog.
                                getMessageSendPresenter().confirmSend(sharingState);
                                betterRemoveDialog(dialogId);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
            case 5485:
                // The message includes the send presenter's maximum message length.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.new_sharing_too_long_title)
                        .setMessage(((EvernoteFragmentActivity) mActivity).getString(
                                R.string.new_sharing_too_long_body, Integer.valueOf(getMessageSendPresenter().getMaxMessageLength()))
                        ).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
        }
        return super.buildDialog(dialogId);
    }

    @Override
    public void showValidationError(MessageSendInteractor.SharingState sharingState) {
        this.sharingState = sharingState;
        if (sharingState instanceof MessageSendInteractor.ExternalUsersException) {
            betterShowDialog(5482);
        } else if (sharingState instanceof MessageSendInteractor.BlockedContactException) {
            betterShowDialog(5483);
        } else if (sharingState instanceof MessageSendInteractor.RecipientNotAllowedException) {
            betterShowDialog(5484);
        } else {
            betterShowDialog(5478);
        }
    }

    @Override
    public void showSendFailure(MessageSendInteractor.SendFailureException sharingError) {
        // Unlike validation errors, send failures are not stored; each known failure maps to a
        // fixed dialog, and anything else to the generic error.
        if (sharingError instanceof MessageSendInteractor.NoEligibleRecipientsException) {
            betterShowDialog(5479);
        } else if (sharingError instanceof MessageSendInteractor.EmptyRecipientsException) {
            betterShowDialog(5480);
        } else if (sharingError instanceof MessageSendInteractor.TooManyParticipantsException) {
            betterShowDialog(5481);
        } else if (sharingError instanceof MessageSendInteractor.MessageTooLargeException) {
            betterShowDialog(5485);
        } else {
            betterShowDialog(5478);
        }
    }

    @Nullable
    private String buildPermissionWarning() {
        List<String> recipients = null;
        if (sharingState instanceof MessageSendInteractor.RecipientNotAllowedException) {
            MessageSendInteractor.RecipientNotAllowedException state = (MessageSendInteractor.RecipientNotAllowedException) sharingState;
            recipients = state.getRecipients();
        }
        if (recipients == null || recipients.isEmpty()) {
            return null;
        }
        Resources res = ((EvernoteFragmentActivity) mActivity).getResources();
        if (recipients.size() == 1) {
            return res.getString(R.string.msg_attachment_does_not_have_permission_one,
                    recipients.get(0));
        } else if (recipients.size() == 2) {
            return res.getString(R.string.msg_attachment_does_not_have_permission_two,
                    recipients.get(0), recipients.get(1));
        } else {
            return res.getString(R.string.msg_attachment_does_not_have_permission_group);
        }
    }

    @Override
    public void onContactsLoaded() {

    }

    /** Whether the screen still holds a share to deliver: recipients entered in the field. */
    @Override
    public boolean hasPendingChanges() {
        return recipientField != null && !CollectionUtils.isNullOrEmpty(recipientField.getRecipientItems());
    }

    @NonNull
    @Override
    public List<RecipientItem> getRecipients() {
        // Reads the header's recipient field, so it requires onCreateView to have run.
        return recipientField.getRecipientItems();
    }

    // Adapter for the header row, the members with access and the trailing c2t row
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter {
        private List<NewSharingPresenter.SharingMember> sharingMembers = null;

        public MyRecyclerViewAdapter(List<NewSharingPresenter.SharingMember> sharingMembers) {

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View v;
            switch (i) {
                case 3:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.new_sharing_parent_notebook_layout, parent, false);
                    return new ParentNotebookViewHolder(v);
                case 2: {
                    // Wraps the one existing header view instead of inflating a new one, so the
                    // header is only ever shown once.
                    return new WhoHasAccessViewHolder(headerLayout);
                }
                case 1: {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.sharing_published_settings_row, parent, false);
                    return new PublishedViewHolder(v);
                }
                case 5: {
                    return new C2tViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_c2t, parent, false));
                }
                default:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.sharing_access_row, parent, false);
                    return new AccessRowViewHolder(v);
            }

        }

        /**
         * Hides the divider of the first member row while no private link is shown.
         * @param position
         * @param row
         */
        public void setRowVisibility(int position, View row) {
            row.setVisibility(position == 1 && privateLinkView == null ? View.GONE : View.VISIBLE);
        }

        class AccessRowViewHolder extends RecyclerView.ViewHolder {
            AvatarImageView avatar;
            TextView name;
            TextView email;
            Spinner permissionsSpinner;
            PermissionsSpinnerAdapter permissionAdapter;
            TextView permissionsPending;
            View horizontalRule;

            public AccessRowViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.avatar);
                name = itemView.findViewById(R.id.name);
                email = itemView.findViewById(R.id.email);
                permissionsSpinner = itemView.findViewById(R.id.permissions_spinner);
                // Each row gets its own adapter tied to its own spinner, so the permission levels
                // offered can differ per member.
                permissionAdapter = new PermissionsSpinnerAdapter(mActivity, true);
                permissionAdapter.setSpinner(permissionsSpinner);
                permissionsSpinner.setAdapter(permissionAdapter);
                permissionsPending = itemView.findViewById(R.id.permissions_pending);
                horizontalRule = itemView.findViewById(R.id.horizontal_rule);
            }
        }

        class PublishedViewHolder extends RecyclerView.ViewHolder {
            View publishedIcon;
            TextView primaryText;
            TextView secondaryText;
            TextView actionText;
            View horizontalRule;


            public PublishedViewHolder(View itemView) {
                super(itemView);
                publishedIcon = itemView.findViewById(R.id.published_icon);
                primaryText = itemView.findViewById(R.id.primary_text);
                secondaryText = itemView.findViewById(R.id.secondary_text);
                actionText = itemView.findViewById(R.id.action_text);
                horizontalRule = itemView.findViewById(R.id.horizontal_rule);
            }
        }

        class ParentNotebookViewHolder extends RecyclerView.ViewHolder {
            TextView text;
            View action;
            View horizontalRule;


            public ParentNotebookViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.parent_notebook_shared_text);
                action = itemView.findViewById(R.id.parent_notebook_shared_action);
                horizontalRule = itemView.findViewById(R.id.horizontal_rule);
            }
        }


        class WhoHasAccessViewHolder extends RecyclerView.ViewHolder {
            private View accessView;

            public WhoHasAccessViewHolder(View itemView) {
                super(itemView);
                accessView = itemView.findViewById(R.id.who_has_access);
            }
        }

        class C2tViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout container;
            private TextView text;

            public C2tViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.c2t_container);
                text = itemView.findViewById(R.id.tv_c2t_text);

                // The text padding is set in code from two dimension resources, the same on left
                // and right.
                int paddingTop = ((EvernoteFragmentActivity) mActivity).getResources().
                        getDimensionPixelSize(R.dimen.c2t_tv_padding_top);
                int paddingSide = ((EvernoteFragmentActivity) mActivity).getResources().
                        getDimensionPixelSize(R.dimen.c2t_tv_padding_8_dp);
                text.setPadding(paddingSide, paddingTop, paddingSide, paddingTop);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The header row and the trailing c2t row have no member
            final NewSharingPresenter.SharingMember member = (i == 0 || i == getItemCount() - 1) ? null
                    : sharingMembers.get(i - 1);
            final Object viewHolderData = member == null ? null : member.getItem();

            // Branches are tried in order, and each needs both the item type and the matching
            // holder type; a pair that matches none leaves the row unbound.
            if (member instanceof BusinessPublishItem && viewHolder instanceof PublishedViewHolder) {
                // Bind the published business item
                final BusinessPublishItem item = (BusinessPublishItem) member;
                PublishedViewHolder publishedHolder = (PublishedViewHolder) viewHolder;
                setRowVisibility(i, publishedHolder.horizontalRule);
                // An unpublished item leaves the texts as they are, and its action click does
                // nothing.
                if (item.isPublished()) {
                    publishedHolder.publishedIcon.setVisibility(View.VISIBLE);
                    // View access is the default; MODIFY_NOTEBOOK_PLUS_ACTIVITY gives the edit
                    // text, and both full-access levels give edit and invite. A null or other
                    // level keeps the view text.
                    int id = R.string.anyone_in_x_can_view;
                    if (item.getSharedPrivilegeLevel() != null) {
                        switch (item.getSharedPrivilegeLevel()) {
                            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                                id = R.string.anyone_in_x_can_edit;
                                break;
                            case BUSINESS_FULL_ACCESS:
                            case FULL_ACCESS:
                                id = R.string.anyone_in_x_can_edit_and_invite;
                                break;
                        }
                    }
                    publishedHolder.primaryText.setText(((EvernoteFragmentActivity) mActivity).getString(id,
                            item.getBusinessName()));
                    publishedHolder.secondaryText.setText(item.getNotebookDesc());
                    publishedHolder.actionText.setText(R.string.edit);
                }
                // Published business items are only bound with a notebook presenter active, since
                // this cast assumes one.
                final boolean hasFullAccess = ((NotebookSharingPresenter) getSharingPresenter()).hasFullAccess(item);
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not the
                // action is offered.
                publishedHolder.actionText.setVisibility(hasFullAccess ? View.VISIBLE : View.INVISIBLE);
                publishedHolder.actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.isPublished()) {
                            startNotebookPublished(NewSharingFragment.this);
                        }
                    }
                });
            } else if (viewHolderData instanceof NoteListCursor.NotebookRecipient && viewHolder instanceof AccessRowViewHolder) {
                // Contact recipient
                NoteListCursor.NotebookRecipient recipient = (NoteListCursor.NotebookRecipient) viewHolderData;
                AccessRowViewHolder itemRowHolder = (AccessRowViewHolder) viewHolder;
                setRowVisibility(i, itemRowHolder.horizontalRule);
                itemRowHolder.avatar.setAvatarUrl(recipient.user.getPhotoUrl());
                //Check whether contact is just an email and text align accordingly
                itemRowHolder.name.setText(
                        ContactNameUtil.formatName(recipient.user.getName(), ContactNameUtil.NameType.FULL));
                RelativeLayout.LayoutParams alignLeft =
                        (RelativeLayout.LayoutParams) itemRowHolder.name.getLayoutParams();

                // An email-only contact shows its id as the email line and drops vertical
                // centring; any other contact shows the name alone, centred.
                if (ContactType.EMAIL.equals(recipient.user.getType())) {
                    itemRowHolder.email.setText(recipient.user.getId());
                    itemRowHolder.email.setVisibility(View.VISIBLE);
                    int unusedViewValue = ViewUtils.NONE;
                    int unusedReporterValue = CrashReporter.DEFAULT_VALUE;
                    alignLeft.removeRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    itemRowHolder.email.setVisibility(View.GONE);
                    alignLeft.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }
                itemRowHolder.name.setLayoutParams(alignLeft);

                // Whether we show all permission levels for this member
                final boolean showAll = getSharingPresenter().canEdit(member);

                //Below sets up permissionsSpinner
                itemRowHolder.permissionsSpinner.setOnItemSelectedListener(null);
                itemRowHolder.permissionsSpinner.setEnabled(showAll);
                itemRowHolder.permissionsSpinner.setClickable(showAll);
                itemRowHolder.permissionsSpinner.setSelection(
                        getSharingPresenter().mapPrivilegeLevel(
                                recipient.privilege
                        ), false);
                itemRowHolder.permissionAdapter.setShowAll(showAll);
                itemRowHolder.permissionsSpinner.setOnTouchListener(spinnerTouchListener);
                itemRowHolder.permissionsSpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                                       long id) {
                                NewSharingPresenter.AccessLevel option =
                                        NewSharingPresenter.toAccessLevel(position);
                                getSharingPresenter().setAccessLevel(member, option);
                                // A privilege change for this kind of recipient also requests a
                                // sync right away.
                                SyncService.requestSync(new SyncService.SyncOptions(), "NewSharingFragment Sync");
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        }
                );

                // Update the list of privileges
                // This will rebind the adapter when it detect the new privileges are different from the old
                // privileges
                PermissionsSpinnerAdapter adapter = itemRowHolder.permissionAdapter;
                NewSharingPresenter.PermissionSet newPermissions = getSharingPresenter().getPermissions(member);
                // The adapter is only notified when the member's permission set differs, so
                // unchanged rows are not redrawn.
                if (!CollectionUtils.equalsNullSafe(adapter.showAll, newPermissions)) {
                    adapter.showAll = newPermissions;
                    adapter.notifyDataSetChanged();
                }
                itemRowHolder.permissionsPending.setVisibility(View.GONE);
            } else if (viewHolderData instanceof ShareUtils.Recipient && viewHolder instanceof AccessRowViewHolder) {
                // Notebook member or pending invitation
                AccessRowViewHolder itemRowHolder = (AccessRowViewHolder) viewHolder;
                setRowVisibility(i, itemRowHolder.horizontalRule);
                ShareUtils.Recipient recipient = (ShareUtils.Recipient) viewHolderData;
                // Whether we show all permission levels for this member
                final boolean showAll = getSharingPresenter().canEdit(member);
                String name;
                SharePrivilege privilege;
                // A joined user reports its best privilege, a pending invitation the privilege it
                // was invited with; either is converted to an ordinal and then to a spinner
                // position.
                if (recipient.isUser) {
                    UserMembership userMembership = (UserMembership) recipient.recipient;
                    name = userMembership.getDisplayName();
                    privilege = userMembership.getBestPrivilege();
                } else {
                    Invitation invitationMembership = (Invitation) recipient.recipient;
                    name = invitationMembership.getDisplayName();
                    privilege = invitationMembership.getPrivilege();
                }
                int priv = NotebookSharingPresenter.toSharePrivilege(privilege).ordinal();

                // The avatar URL comes from the recipient's label.
                itemRowHolder.avatar.setAvatarUrl(recipient.label);
                itemRowHolder.name.setText(ContactNameUtil.formatName(name, ContactNameUtil.NameType.FULL));
                RelativeLayout.LayoutParams alignLeft = (RelativeLayout.LayoutParams) itemRowHolder.name.getLayoutParams();
                itemRowHolder.email.setVisibility(View.GONE);
                alignLeft.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                itemRowHolder.name.setLayoutParams(alignLeft);

                //Below sets up permissionsSpinner
                itemRowHolder.permissionsSpinner.setOnItemSelectedListener(null);
                itemRowHolder.permissionsSpinner.setEnabled(showAll);
                itemRowHolder.permissionsSpinner.setClickable(showAll);
                itemRowHolder.permissionsSpinner.setSelection(
                        getSharingPresenter().mapPrivilegeLevel(
                                priv
                        ), false);

                // Update the list of privileges
                // This will rebind the adapter when it detect the new privileges are different from the old
                // privileges
                PermissionsSpinnerAdapter adapter = itemRowHolder.permissionAdapter;
                NewSharingPresenter.PermissionSet newPermissions = getSharingPresenter().getPermissions(member);
                if (!CollectionUtils.equalsNullSafe(adapter.showAll, newPermissions)) {
                    adapter.showAll = newPermissions;
                    adapter.notifyDataSetChanged();
                }

                // The pending marker is shown only for invitations, not for users who have joined.
                itemRowHolder.permissionsPending.setVisibility(recipient.isUser ? View.GONE : View.VISIBLE);
                itemRowHolder.permissionAdapter.setShowAll(showAll);
                itemRowHolder.permissionsSpinner.setOnTouchListener(spinnerTouchListener);

                // The listener is attached last, after the selection and the permission list are
                // in place.
                itemRowHolder.permissionsSpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                NewSharingPresenter.AccessLevel option =
                                        NewSharingPresenter.toAccessLevel(position);
                                getSharingPresenter().setAccessLevel(member, option);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        }
                );
            } else if (viewHolderData instanceof NoteSharingPresenter.AnonymousUser && viewHolder instanceof AccessRowViewHolder) {
                AccessRowViewHolder itemRowHolder = (AccessRowViewHolder) viewHolder;
                setRowVisibility(i, itemRowHolder.horizontalRule);
                NoteSharingPresenter.AnonymousUser user = (NoteSharingPresenter.AnonymousUser) viewHolderData;

                itemRowHolder.name.setText(user.text);
                RelativeLayout.LayoutParams alignLeft = (RelativeLayout.LayoutParams) itemRowHolder.name.getLayoutParams();
                itemRowHolder.email.setVisibility(View.GONE);
                alignLeft.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                itemRowHolder.name.setLayoutParams(alignLeft);

                //Below sets up permissionsSpinner
                itemRowHolder.permissionsSpinner.setOnItemSelectedListener(null);
                itemRowHolder.permissionsSpinner.setEnabled(false);
                itemRowHolder.permissionsSpinner.setClickable(false);
                itemRowHolder.permissionsSpinner.setSelection(
                        getSharingPresenter().mapPrivilegeLevel(
                                user.privilege
                        ), false);
                itemRowHolder.permissionsPending.setVisibility(View.GONE);
            } else if (viewHolderData instanceof NoteSharingPresenter.NotebookSharedText
                    && viewHolder instanceof ParentNotebookViewHolder) {
                ParentNotebookViewHolder itemRowHolder = (ParentNotebookViewHolder) viewHolder;
                final NoteSharingPresenter.NotebookSharedText entry = (NoteSharingPresenter.NotebookSharedText) viewHolderData;
                itemRowHolder.text.setText(entry.getText());
                setRowVisibility(i, itemRowHolder.horizontalRule);
                itemRowHolder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action on the parent-notebook row opens the message composer for
                        // that notebook.
                        startMessageComposer(NewSharingFragment.this);
                    }
                });
            } else if (viewHolder instanceof WhoHasAccessViewHolder) {
                WhoHasAccessViewHolder itemRowHolder = (WhoHasAccessViewHolder) viewHolder;
                // The count includes the header and c2t rows, so the who-has-access label appears
                // only when at least one member is listed.
                itemRowHolder.accessView.setVisibility(getItemCount() > 2 ? View.VISIBLE : View.GONE);
            } else if (viewHolder instanceof C2tViewHolder) {
                C2tViewHolder c2tViewHolder = (C2tViewHolder) viewHolder;
                // The c2t text is bound first; the list's layout height is adjusted only if that
                // leaves the text visible.
                C2tUtils.INSTANCE.bindView("shareNotebookPage", c2tViewHolder.text, mActivity);

                if (c2tViewHolder.text.getVisibility() == View.VISIBLE &&
                        (viewHolder instanceof C2tViewHolder)) {
                    int topPadding = ((EvernoteFragmentActivity) mActivity).getResources().
                            getDimensionPixelSize(R.dimen.share_notebook_list_padding_top);
                    int bottomPadding = ((EvernoteFragmentActivity) mActivity).getResources().
                            getDimensionPixelSize(R.dimen.share_notebook_list_padding_bottom);

                    C2tUtils.INSTANCE.adjustLayoutHeight(mActivity, recyclerView, c2tViewHolder.container,
                            c2tViewHolder.text, topPadding, bottomPadding);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the c2t row, even when there are no members.
            if (getItemCount() >0 && position == getItemCount() - 1) {
                return 5;
            }

            if (position == 0) {
                // First item is the header, not a member
                return 2;
            }

            // A member row takes its view type from the member itself.
            return sharingMembers.get(position - 1).getViewType();
        }

        @Override
        public int getItemCount() {
            // Members plus one header row and one c2t row, so the count is never below 2.
            int count = 0;
            if (sharingMembers != null) {
                count += sharingMembers.size();
            }
            count++; // Header
            return count +1; // c2t row
        }

        public void setMembers(List<NewSharingPresenter.SharingMember> sharingMembers) {
            // Replaces the whole list and redraws every row, the header and c2t rows included.
            this.sharingMembers = sharingMembers;
            notifyDataSetChanged();
        }
    }
}
