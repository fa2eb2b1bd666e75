/*
 * Shows a translucent quick-send panel where the user picks a notebook, tags, a checkbox option
 * and an account before a note is handed to the host activity. Launch options travel from Builder
 * arguments into @State fields in onViewCreated, which also wires the click handlers and starts a
 * background NotebookInfoLoader whose result is applied on the main thread. Tapping the spinner
 * toggles the options panel. Closing it shows a toast and arms a 3000 ms timer. That timer, the
 * back key, an outside touch or the share button all call shareNote, which reports once to the
 * Callback activity and finishes the activity on any later call. Picker activities report back
 * through onActivityResult with request codes 1, 2 and 3.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.AppComponents;
import com.evernote.util.CollectionUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import anim.AnimationListener;
import errors.NoteNotFoundException;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.Logger2;
import parcel.ConverterTypes;
import io.reactivex.android.schedulers.AndroidSchedulers;
import functionutils.RxDefaults;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A fragment that allows quickly categorizing a note and sharing/saving it.
 */
public class QuickSendFragment extends EvernoteFragment {

    protected static final Logger2 LOGGER = new Logger2("QuickSendFragment", null);

    /**
     * Set in onAttach from the host activity, which must implement Callback. shareNote reports the
     * final choice through it.
     */
    private Callback callback;

    /**
     * Shows the checkbox-state-specific message chosen by updateToast, and is hidden whenever the
     * options panel opens.
     */
    private TextView currentActionToast;
    /**
     * Tapping it toggles the options panel. It spins while the panel or the education view is up
     * and stops when the panel closes.
     */
    private MaterialProgressSpinner spinner;
    /**
     * Its visibility is the open/closed state that toggleOptions, dismissOptions and
     * onActivityResult test.
     */
    private ViewGroup optionsContainer;
    /**
     * While it is not GONE, dismissOptions does nothing. showOptions hides it instead of fading
     * the panel in.
     */
    private View educationView;

    private AvatarImageView avatarView;
    private View businessBadge;
    private TextView userNameText;
    private TextView businessNameText;
    private TextView notebookNameText;
    private View tagsPlusView;
    private CheckBox checkBox;
    /**
     * The fade-out's end listener sets optionsContainer to GONE, so the container stays VISIBLE
     * until that animation finishes.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Press and release feedback for the spinner, started from its touch listener.
     */
    private Animation clipDownAnimation;
    private Animation clipUpAnimation;

    /**
     * Hidden when no account is logged in. Clicking it opens the account picker with request code
     * 3.
     */
    private View accountPickerContainer;

    /**
     * Immutable notebook choice that is passed to the Callback and kept across recreation as a
     * Parcelable. The field order in writeToParcel must match the read order in CREATOR.
     */
    public static class NotebookInfo implements Parcelable {
        /**
         * Reads the guid and the name as strings, then reads two bytes in which 1 means true and
         * any other value means false, in the same order writeToParcel writes them.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new NotebookInfo(ConverterTypes.readString(parcel), ConverterTypes.readString(parcel),
                        1 == parcel.readByte(), 1 == parcel.readByte());
            }

            @Override
            public Object[] newArray(int i) {
                return new NotebookInfo[i];
            }
        };

        private final String mNotebookGuid;
        private final String mNotebookName;
        private final boolean mLinked;
        private final boolean mBusiness;

        NotebookInfo(String notebookGuid, String notebookName, boolean isLinked, boolean isBusiness) {
            mNotebookGuid = notebookGuid;
            mNotebookName = notebookName;
            mLinked = isLinked;
            mBusiness = isBusiness;
        }

        @Nullable
        public static NotebookInfo loadInfo(String guid, BaseAccount account) {
            try {
                guid = TextUtils.isEmpty(guid) ? account.getInfo().getDefaultNotebookGuid() : guid;
                return new NotebookInfoLoader(guid, account).call();

            } catch (Exception e) {
                LOGGER.error("NotebookInfo is null, even default notebook wasn't found", null);
                CrashReporter.reportException(e);
                return null;
            }
        }

        public String getNotebookGuid() {
            return mNotebookGuid;
        }

        public String getNotebookName() {
            return mNotebookName;
        }

        public boolean isLinked() {
            return mLinked;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Strings go through ConverterTypes so they pair with its readString in CREATOR. The
            // booleans are written as single bytes, 1 or 0.
            ConverterTypes.writeString(parcel, mNotebookGuid);
            ConverterTypes.writeString(parcel, mNotebookName);
            parcel.writeByte((byte) (mLinked ? 1 : 0));
            parcel.writeByte((byte) (mBusiness ? 1 : 0));
        }
    }

    /**
     * Turns a guid into a NotebookInfo. It tries a plain notebook first, then a linked one, and
     * otherwise falls back to the account's default or business notebook. call blocks, so
     * loadDefaultNotebook runs it on the io scheduler.
     */
    public static class NotebookInfoLoader implements Callable<NotebookInfo> {

        private final String guid;
        private final BaseAccount account;

        public NotebookInfoLoader(String guid, BaseAccount account) {
            this.guid = guid;
            this.account = account;

            int crashes = Evernote.svgCrashCount;
        }

        @Override
        public NotebookInfo call() throws Exception {
            String guid = this.guid;

            // A non-empty name from the lookup with false wins, and the result is marked neither
            // linked nor business.
            String notebookName = account.notebooks().getNotebookName(guid, false);
            if (!TextUtils.isEmpty(notebookName)) {
                return new NotebookInfo(guid, notebookName, false, false);
            }

            // Otherwise the lookup with true is tried. A name alone is not enough: the guid must
            // also exist as a linked notebook, or the fallback is used.
            notebookName = account.notebooks().getNotebookName(guid, true);
            if (TextUtils.isEmpty(notebookName)) {
                return buildFallbackInfo();
            } else {
                // Errors from the linked and business checks are logged and lead to the fallback
                // instead of failing the call.
                try {
                    boolean linked = account.notebooks().linkedNotebookExists(guid);
                    if (linked) {
                        return new NotebookInfo(guid, notebookName, true, account.notebooks().isBusinessNotebook(guid));
                    } else {
                        return buildFallbackInfo();
                    }
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                    return buildFallbackInfo();
                }
            }
        }

        /**
         * Uses the business notebook guid when the account uses business notebooks, and the
         * default guid otherwise. The linked flag comes from existsInRemoteNotebooks, and the name
         * is looked up with the business flag as its second argument.
         */
        private NotebookInfo buildFallbackInfo() {
            boolean isBusiness = account.useBusinessNotebook();
            String guid = isBusiness ? account.getInfo().getBusinessNotebookGuid() : account.getInfo().getDefaultNotebookGuid();
            boolean isLinked = account.notebooks().existsInRemoteNotebooks(guid);
            String name = account.notebooks().getNotebookName(guid, isBusiness);

            return new NotebookInfo(guid, name, isLinked, isBusiness);
        }
    }

    /**
     * Collects launch options into an arguments Bundle that onViewCreated reads on first creation.
     * Any option left unset gets the default given there, such as tags shown and no share button.
     */
    public static class Builder {

        private final Bundle arguments;
        private Class<? extends QuickSendFragment> fragmentClass;

        public Builder() {
            arguments = new Bundle();
            fragmentClass = QuickSendFragment.class;
        }

        /**
         * Instantiates the chosen class reflectively, which needs an accessible no-argument
         * constructor. On any failure it logs and falls back to a plain QuickSendFragment, so the
         * arguments are still attached.
         */
        public QuickSendFragment build() {
            QuickSendFragment fragment;
            try {
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                fragment = new QuickSendFragment();
            }

            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * Lets a subclass be built with the same arguments.
         */
        public Builder setFragmentClass(@NonNull Class<? extends QuickSendFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        @NonNull
        public Builder setSelectedNotebookGuid(String notebookGuid) {
            arguments.putString(KEY_SELECTED_NOTEBOOK_GUID, notebookGuid);
            return this;
        }

        @NonNull
        public Builder setCheckBox(@Nullable String checkBoxText, boolean defaultValue) {
            arguments.putString(KEY_CHECK_BOX_TEXT, checkBoxText);
            arguments.putBoolean(KEY_CHECK_BOX_CHECKED, defaultValue);
            return this;
        }

        @NonNull
        public Builder setEducation(@Nullable String title, @Nullable String message) {
            arguments.putString(KEY_EDUCATION_TITLE, title);
            arguments.putString(KEY_EDUCATION_MESSAGE, message);
            return this;
        }

        @NonNull
        public Builder setShowShareButton(boolean showButton) {
            arguments.putBoolean(KEY_SHOW_SHARE_BUTTON, showButton);
            return this;
        }

        @NonNull
        public Builder setShowTags(boolean showTags) {
            arguments.putBoolean(KEY_SHOW_TAGS, showTags);
            return this;
        }

        @NonNull
        public Builder setTags(ArrayList<String> tags) {
            arguments.putStringArrayList(KEY_TAGS, tags);
            return this;
        }

        @NonNull
        public Builder setToast(@Nullable String message, boolean check) {
            arguments.putString(check ? KEY_TOAST_CHECKED : KEY_TOAST_UNCHECKED, message);
            return this;
        }

        @NonNull
        public Builder setToastWithNotebookNameId(@StringRes int resId) {
            arguments.putInt(KEY_TOAST_WITH_NOTEBOOK_NAME, resId);
            return this;
        }
    }

    /**
     * Implemented by the host activity, and onAttach throws if it is missing. buttonClicked is
     * true only for the share button, and false for the timer, the back key and an outside touch.
     */
    public interface Callback {
        void onShareRequested(NotebookInfo notebookInfo, ArrayList<String> tags, boolean isWebClipChecked, boolean buttonClicked);
    }

    /**
     * Initial checked state of the checkbox, taken from arguments. It is applied only when the
     * checkbox text is non-empty.
     */
    @State protected boolean mKeyBoxesChecked;

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return "QuickSendFragment";
    }

    /**
     * Latches after the first report, so a later shareNote finishes the activity instead of
     * reporting twice. It is saved, so recreation keeps the latch.
     */
    @State protected boolean mResultPosted;
    @State protected boolean mShowTags;
    @State protected boolean mShowShareText;
    /**
     * Null until the loader or the notebook picker supplies it. onViewCreated starts a load only
     * while it is still null.
     */
    @State protected NotebookInfo mNotebookInfo;
    /**
     * -1 when absent from arguments. updateToast uses it only when it is above zero.
     */
    @State protected int mToastWithNotebookNameId;
    @State protected String mToastChecked;
    @State protected String mToastUnchecked;
    @State protected String mEducationMessage;
    @State protected String mEducationTitle;
    /**
     * Notebook guid from arguments. When it is empty, loadDefaultNotebook picks the personal
     * default or the business notebook.
     */
    @State protected String mInitialNotebookGuid;
    @State protected String mCheckBoxText;
    /**
     * The list shown in the tag field. Removing a bubble edits it in place, and the tag editor's
     * result replaces it.
     */
    @State protected ArrayList<String> mTags;

    /**
     * Created in onCreate and used for the delayed auto-share.
     */
    private Handler handler;

    /**
     * Posted with a 3000 ms delay to report the current choice as not button-driven.
     * cancelHideTimer removes it whenever the panel reopens, a share starts or the view is
     * destroyed.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            shareNote(false);
        }
    };

    private void cancelHideTimer() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Chooses by state. While the education view shows, nothing happens. While the options show,
     * they fade out, the toast updates and the timer restarts. With both gone, the note is shared
     * at once. Every path returns true.
     */
    private boolean dismissOptions() {
        if (educationView.getVisibility() != View.GONE) {
            return true;
        }

        if (optionsContainer.getVisibility() != View.GONE) {
            optionsContainer.clearAnimation();
            optionsContainer.startAnimation(fadeOutAnimation);
            // Removing first means only one pending share is queued when the timer is posted
            // again.
            cancelHideTimer();
            spinner.stopSpinning();
            updateToast();
            handler.postDelayed(hideRunnable, 3000);
            return true;
        }

        shareNote(false);
        return true;
    }

    /**
     * Set when updateToast runs before the notebook is known but needs its name. The loader's
     * result handler then calls updateToast again.
     */
    protected boolean pendingToastUpdate;

    private BubbleField<String> tagsField;

    /**
     * With no guid given, it picks the default notebook for personal accounts or the business
     * notebook otherwise. It then loads that notebook's info on the io scheduler and applies it on
     * the main thread.
     */
    private void loadDefaultNotebook(String initialNotebookGuid) {
        if (TextUtils.isEmpty(initialNotebookGuid)) {
            BaseAccount account = getAccount();
            initialNotebookGuid = account.isPersonalAccount() ?
                    account.getInfo().getDefaultNotebookGuid() :
                    account.getInfo().getBusinessNotebookGuid(); // Business
        }

        final NotebookInfoLoader nbInfoLoader = new NotebookInfoLoader(initialNotebookGuid, getAccount());
        // Errors go to the shared RxDefaults error consumer. accept is not called in that case, so
        // the notebook text and mNotebookInfo stay as they were.
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(nbInfoLoader))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NotebookInfo>() {
                    @Override
                    public void accept(NotebookInfo nbInfo) throws Exception {
                        QuickSendFragment.this.mNotebookInfo = nbInfo;
                        notebookNameText.setText(nbInfo.getNotebookName());
                        updateAccountView(getAccount());

                        // updateToast deferred a toast that needed the notebook name, so it is
                        // shown now that the name is known.
                        if (pendingToastUpdate) {
                            updateToast();
                        }
                    }
                }, RxDefaults.errorConsumer);
    }

    /**
     * Hides the account row when nobody is logged in. Otherwise it shows the user name plus either
     * the business badge and business name or the avatar, never both.
     */
    private void updateAccountView(@NonNull BaseAccount account) {
        boolean isAnyLoggedIn = AppComponents.accountManager().isAnyLoggedIn();
        if (!isAnyLoggedIn) {
            accountPickerContainer.setVisibility(View.GONE);
            return;
        }

        accountPickerContainer.setVisibility(View.VISIBLE);
        AppAccountInfo appAccountInfo = account.getInfo();
        userNameText.setText(appAccountInfo.getUserName());
        if (account.isBusinessAccount()) {
            avatarView.setVisibility(View.GONE);
            businessBadge.setVisibility(View.VISIBLE);
            businessNameText.setVisibility(View.VISIBLE);
            businessNameText.setText(appAccountInfo.getBusinessName());
        } else {
            avatarView.setVisibility(View.VISIBLE);
            businessBadge.setVisibility(View.GONE);
            businessNameText.setVisibility(View.GONE);
            avatarView.setAvatarUrl(appAccountInfo.getPhotoUrl());
        }
    }

    /**
     * Stores the list even when it is null. The field is filled only for a non-null list, and the
     * plus view shows only for a non-empty one, so null or empty hides it.
     */
    private void setTags(ArrayList<String> tags) {
        mTags = tags;
        if (tags != null) {
            tagsField.setItems(tags);
            tagsField.setExpanded(true);
        }
        tagsPlusView.setVisibility(
                CollectionUtils.isNullOrEmpty(tags) ? View.GONE : View.VISIBLE);
    }

    /**
     * When the education view is up, it is hidden instead of fading the panel in, and the spinner
     * keeps the spinning state started earlier. Otherwise the panel fades in and the spinner
     * starts. Either way the pending auto-share is cancelled and the toast hidden.
     */
    private void showOptions() {
        optionsContainer.setVisibility(View.VISIBLE);

        if (educationView.getVisibility() != View.GONE) {
            educationView.setVisibility(View.GONE);
        } else {
            optionsContainer.startAnimation(fadeInAnimation);
            spinner.startSpinning();
        }

        cancelHideTimer();
        currentActionToast.setVisibility(View.GONE);
    }

    @Override
    public final boolean handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int downX = (int) event.getX();
            int downY = (int) event.getY();

            if (!ViewUtils.isPointInView(spinner, downX, downY) && !ViewUtils.isPointInView(optionsContainer, downX, downY)) {
                dismissOptions();
                return true;
            }
        }
        return false;
    }

    /**
     * Request code 2 matches the tags case in onActivityResult. The linked guid is passed only for
     * a linked notebook.
     */
    protected void openTagEditor() {
        Intent intent = new Intent(mActivity, TagEditActivity.class);
        intent.putExtra("UPDATE_TAGS", false);
        intent.putExtra("TAG_LIST", mTags);
        if (mNotebookInfo != null && mNotebookInfo.isLinked()) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", mNotebookInfo.getNotebookGuid());
        }

        startActivityForResult(intent, 2);
    }

    /**
     * Opens the panel when it is not VISIBLE. Otherwise it dismisses, which also restarts the
     * auto-share timer.
     */
    protected void toggleOptions() {
        boolean isVisible = optionsContainer.getVisibility() == View.VISIBLE;

        if (!isVisible) {
            showOptions();
        } else {
            dismissOptions();
        }
    }

    /**
     * Uses request code 1, with account switching disabled inside the picker. The current notebook
     * is preselected when it is known.
     */
    protected void openNotebookPicker() {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        if (mNotebookInfo != null) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookInfo.getNotebookGuid());
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Builds the notebook choice straight from the picker's extras, without
                    // reloading it.
                    boolean isLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    boolean isBusinessNb = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
                    String notebookName = data.getStringExtra("EXTRA_NB_TITLE");
                    String notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                    mNotebookInfo = new NotebookInfo(notebookGuid, notebookName, isLinkedNb, isBusinessNb);

                    notebookNameText.setText(notebookName);
                    break;
                case 2:
                    ArrayList<String> tags = data.getStringArrayListExtra("TAGS");
                    setTags(tags);
                    break;
                case 3:
                    // Switches only to a different account that has info. It then loads that
                    // account's default or business notebook, which replaces the current choice
                    // once the load finishes.
                    BaseAccount account = AppComponents.accountManager().getAccountFromIntent(data);
                    AppAccountInfo appAccountInfo = (account != null) ? account.getInfo() : null;
                    if (appAccountInfo != null && !account.equals(getAccount())) {
                        String initialNotebookGuid = account.isBusinessAccount() ?
                                appAccountInfo.getBusinessNotebookGuid() : // is business
                                appAccountInfo.getDefaultNotebookGuid();

                        mActivity.setAccount(account, false);
                        updateAccountView(account);
                        loadDefaultNotebook(initialNotebookGuid);
                    }
                    break;
            }

        }

        if (optionsContainer.getVisibility() != View.VISIBLE) {
            showOptions();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        if (!(activity instanceof Callback)) {
            throw new IllegalStateException("Activity must implement callback interface");
        }

        super.onAttach(activity);
        callback = (Callback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // we do our own animating
        mActivity.getWindow().setWindowAnimations(0);

        // A Handler created without a Looper binds to the thread running onCreate, so hideRunnable
        // runs there.
        this.handler = new Handler();

        if (!getAccount().isLoggedIn()) {
            LOGGER.warn("User not signed in", null);
            ToastUtils.showMessageWithGravity(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG, 0);
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_clipper, container, false);
    }

    @Override
    public void onDestroyView() {
        cancelHideTimer();
        super.onDestroyView();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        this.currentActionToast = (TextView) contentView.findViewById(R.id.current_action_toast);
        this.spinner = (MaterialProgressSpinner) contentView.findViewById(R.id.clip_elephant);
        this.optionsContainer = (ViewGroup) contentView.findViewById(R.id.clip_options);
        this.educationView = contentView.findViewById(R.id.clip_education);
        this.accountPickerContainer = contentView.findViewById(R.id.account_picker_item_container);
        this.avatarView = (AvatarImageView) contentView.findViewById(R.id.avatar);
        this.businessBadge = contentView.findViewById(R.id.business_badge);
        this.userNameText = (TextView) contentView.findViewById(R.id.user_name);
        this.businessNameText = (TextView) contentView.findViewById(R.id.business_name);
        this.notebookNameText = (TextView) contentView.findViewById(R.id.clip_notebook_text);
        this.tagsField = (BubbleField<String>) contentView.findViewById(R.id.clip_tags_bubble_field);
        this.tagsPlusView = contentView.findViewById(R.id.clip_tags_plus_view);
        this.checkBox = (CheckBox) contentView.findViewById(R.id.clip_checkbox);
        View tagsAreaContainer = contentView.findViewById(R.id.clip_tags_container);
        View clipCheckboxContainer = contentView.findViewById(R.id.clip_checkbox_container);
        TextView checkboxText = (TextView) contentView.findViewById(R.id.clip_checkbox_text);

        // Forward checkbox changes to the activity if it listens for them.
        if (mActivity instanceof CompoundButton.OnCheckedChangeListener) {
            checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) mActivity);
        }

        // The spinner's drawable is cast to TransitionDrawable. With cross-fade enabled, the first
        // layer fades out as the second fades in.
        TransitionDrawable dw = (TransitionDrawable) spinner.getDrawable();
        dw.setCrossFadeEnabled(true);

        //
        // Clicks
        //
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                switch (id) {
                    case R.id.account_picker_item_container: {
                        AccountPickerActivity.IntentBuilder builder = new AccountPickerActivity.IntentBuilder();
                        builder.setAccount(getAccount());
                        startActivityForResult(builder.build(), 3);
                        break;
                    }
                    case R.id.clip_elephant:
                        toggleOptions();
                        break;
                    case R.id.clip_notebook_container:
                        openNotebookPicker();
                        break;
                    case R.id.clip_tags_container:
                        openTagEditor();
                        break;
                    case R.id.clip_checkbox_container:
                        // Tapping anywhere on the row toggles the checkbox, which also triggers
                        // any activity listener set above.
                        checkBox.setChecked(!checkBox.isChecked());
                        break;
                    case R.id.clip_share_button:
                        shareNote(true);
                        break;
                }
            }
        };
        spinner.setOnClickListener(clickListener);
        tagsAreaContainer.setOnClickListener(clickListener);
        contentView.findViewById(R.id.clip_notebook_container).setOnClickListener(clickListener);
        clipCheckboxContainer.setOnClickListener(clickListener);
        contentView.findViewById(R.id.clip_share_button).setOnClickListener(clickListener);
        accountPickerContainer.setOnClickListener(clickListener);

        //
        // Tags
        //
        tagsField.getContainer().setMaxHeight(DisplayUtils.dpToPx(100.0F));
        // Removing a bubble edits mTags directly, so the list passed to the callback reflects the
        // removal.
        tagsField.setActionListener(new BubbleField.ActionListener() {
            @Override
            public void onAction(Object item, View bubbleView) {
                String tag = (String) item;
                mTags.remove(tag);

                tagsField.setExpanded(true);
            }
        });
        tagsField.getEditText().setHintTextColor(notebookNameText.getTextColors());
        tagsField.setTextHint(mActivity.getString(R.string.add_tags_label));

        // Returns false so the click listener still receives the tap after the press animation.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.startAnimation(clipDownAnimation);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.startAnimation(clipUpAnimation);
                        break;
                }
                return false;
            }
        });

        // We do semi-transparency ourselves
        contentView.findViewById(R.id.clip_layout).setBackgroundColor(0x66000000);

        this.clipDownAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_down);
        this.clipUpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_up);
        fadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.grow_fade_in_bottom_fast);
        fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shrink_fade_out_bottom_fast);

        // The container becomes GONE only when the fade-out ends. Until then toggleOptions still
        // sees it as open.
        fadeOutAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onEnd(Animation animation) {
                QuickSendFragment.this.optionsContainer.setVisibility(View.GONE);
            }
        });

        // Arguments are read only on first creation. On recreation the @State fields keep their
        // saved values.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            mToastWithNotebookNameId = arguments.getInt(KEY_TOAST_WITH_NOTEBOOK_NAME, -1);
            mToastChecked = arguments.getString(KEY_TOAST_CHECKED, null);
            mToastUnchecked = arguments.getString(KEY_TOAST_UNCHECKED, null);
            mEducationTitle = arguments.getString(KEY_EDUCATION_TITLE, null);
            mEducationMessage = arguments.getString(KEY_EDUCATION_MESSAGE, null);
            mCheckBoxText = arguments.getString(KEY_CHECK_BOX_TEXT, null);
            mShowShareText = arguments.getBoolean(KEY_SHOW_SHARE_BUTTON, false);
            // Defaults are: tags shown, share hidden, checkbox unchecked, and -1 for the toast
            // resource so updateToast ignores it.
            mShowTags = arguments.getBoolean(KEY_SHOW_TAGS, true);
            mKeyBoxesChecked = arguments.getBoolean(KEY_CHECK_BOX_CHECKED, false);
            mTags = arguments.getStringArrayList(KEY_TAGS);
            mInitialNotebookGuid = arguments.getString(KEY_SELECTED_NOTEBOOK_GUID, null);
        }

        // If only one toast text is given, use it for both checkbox states
        if (TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked)) {
            mToastChecked = mToastUnchecked;
        } else if (!TextUtils.isEmpty(mToastChecked) && TextUtils.isEmpty(mToastUnchecked)) {
            mToastUnchecked = mToastChecked;
        }

        if (!TextUtils.isEmpty(mCheckBoxText)) {
            checkboxText.setText(mCheckBoxText);
            checkBox.setChecked(mKeyBoxesChecked);
            clipCheckboxContainer.setVisibility(View.VISIBLE);
        } else {
            clipCheckboxContainer.setVisibility(View.GONE);
        }
        TextView educationTitle = (TextView) contentView.findViewById(R.id.clip_education_title);
        TextView educationMessage = (TextView) contentView.findViewById(R.id.clip_education_message);
        // With no education text, the panel starts closed: the toast shows and the auto-share
        // fires after 3000 ms unless the user opens the options. Otherwise the education view
        // fades in with the spinner running and no timer set.
        if (TextUtils.isEmpty(mEducationTitle) && TextUtils.isEmpty(mEducationMessage)) {
            cancelHideTimer();
            spinner.stopSpinning();
            updateToast();
            handler.postDelayed(hideRunnable, 3000);

        } else {
            educationTitle.setText(mEducationTitle);
            educationMessage.setText(mEducationMessage);
            educationView.setVisibility(View.VISIBLE);
            educationView.startAnimation(fadeInAnimation);
            spinner.startSpinning();
            currentActionToast.setVisibility(View.GONE);
        }

        // Share button
        final View share = contentView.findViewById(R.id.clip_share_container);
        if (mShowShareText) {
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }

        // Tags
        if (mShowTags) {
            tagsAreaContainer.setVisibility(View.VISIBLE);
        } else {
            tagsAreaContainer.setVisibility(View.GONE);
        }

        // Update views
        setTags(mTags);
        // A value already present is reused, so no load starts and only its name is shown.
        if (mNotebookInfo == null) {
            loadDefaultNotebook(mInitialNotebookGuid);
        } else {
            // we already have an nb info
            notebookNameText.setText(mNotebookInfo.getNotebookName());
        }
        updateAccountView(getAccount());

        // Collapses the tag field when its text is empty, after setTags may have expanded it.
        if (TextUtils.isEmpty(tagsField.getText())) {
            tagsField.setExpanded(false);
        }
    }

    /**
     * The first call reports the notebook, the tags, the checkbox state and the trigger to the
     * activity, then sets mResultPosted. Every later call finishes the activity instead.
     * mNotebookInfo is passed as it stands, even if the load has not yet filled it.
     */
    protected void shareNote(final boolean buttonClicked) {
        cancelHideTimer();

        if (!mResultPosted) {
            callback.onShareRequested(mNotebookInfo, mTags, checkBox.isChecked(), buttonClicked);
            mResultPosted = true;
        } else {
            mActivity.finish();
        }
    }

    /**
     * With a notebook-name resource set, both texts become that string formatted with the current
     * notebook name; if the notebook is not yet known, the update is deferred. The toast then
     * shows only when both texts are non-empty, and picks its text by the checkbox state at the
     * moment of the call.
     */
    protected void updateToast() {
        if (mToastWithNotebookNameId > 0) {
            if (mNotebookInfo == null) {
                pendingToastUpdate = true;
                return;
            }

            mToastUnchecked = mToastChecked = mActivity.getString(mToastWithNotebookNameId, mNotebookInfo.getNotebookName());
        }

        if (!TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked)) {
            currentActionToast.setText(checkBox.isChecked() ? mToastChecked : mToastUnchecked);
            currentActionToast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            shareNote(false);
            return true;
        }

        return false;
    }

    /**
     * Argument keys shared by Builder and onViewCreated. Each key a Builder method writes must be
     * the same one onViewCreated reads.
     */
    private static final String KEY_CHECK_BOX_TEXT = "KEY_CHECK_BOX_TEXT";
    private static final String KEY_CHECK_BOX_CHECKED = "KEY_CHECK_BOX_CHECKED";
    private static final String KEY_SHOW_SHARE_BUTTON = "KEY_SHOW_SHARE_BUTTON";
    private static final String KEY_SHOW_TAGS = "KEY_SHOW_TAGS";
    private static final String KEY_TAGS = "KEY_TAGS";
    private static final String KEY_SELECTED_NOTEBOOK_GUID = "KEY_SELECTED_NOTEBOOK_GUID";
    private static final String KEY_TOAST_CHECKED = "KEY_TOAST_CHECKED";
    private static final String KEY_TOAST_UNCHECKED = "KEY_TOAST_UNCHECKED";
    private static final String KEY_TOAST_WITH_NOTEBOOK_NAME = "KEY_TOAST_WITH_NOTEBOOK_NAME";
    private static final String KEY_EDUCATION_TITLE = "KEY_EDUCATION_TITLE";
    private static final String KEY_EDUCATION_MESSAGE = "KEY_EDUCATION_MESSAGE";
}
