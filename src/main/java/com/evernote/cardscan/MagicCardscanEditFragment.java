package com.evernote.cardscan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.chrisbanes.BusinessCardFloatLabelLayout;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

public class MagicCardscanEditFragment extends BetterFragment<MagicCardscanActivity>
{
    protected Handler mMessageHandler;

    /**
     * Container that fields are inside of
     */
    private ViewGroup editFieldsContainer;
    /**
     * When an email is entered into the email field, search for a contact with that email
     */
    private final TextWatcher emailWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
        {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
        {
        }

        /**
         * If the text is a valid email, search for it once it has stayed unchanged for three seconds
         */
        @Override
        public void afterTextChanged(final Editable s)
        {
            // Dropping any pending search first means only the last valid email, unchanged for
            // 3000 ms, triggers a lookup; without it every intermediate valid match would fire its
            // own search.
            mMessageHandler.removeMessages(839);

            String email = s.toString();
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
            {
                // The email string travels as the message object, so the search uses the text as
                // it was when typed, not whatever the field holds when the delay ends.
                mMessageHandler.sendMessageDelayed(mMessageHandler.obtainMessage(839, email), 3000L);
            }
        }
    };
    /**
     * Format the text into a phone number
     */
    private final TextWatcher phoneWatcher = new PhoneNumberFormattingTextWatcher();
    /**
     * On focus gained/lost to an EditText, highlight the card data element (if one can be found) in the image thumbnail
     * view
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus)
        {
            // The tag is set in populateFields; views without a contact field tag clear the
            // highlight instead of keeping a stale one.
            Object fieldObj = v.getTag(R.id.tag_contact_data_field);
            if (fieldObj instanceof ContactNoteDataCardScanField)
            {
                mActivity.highlightField((ContactNoteDataCardScanField) fieldObj);
            }
            else
            {
                mActivity.highlightField(null);
            }
        }
    };

    /**
     * Handles the delayed email lookup on the main looper; any message other than 839 is returned
     * as unhandled.
     */
    private final Handler.Callback messageCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 839)
            {
                mActivity.searchByEmail((String) msg.obj);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        mActivity = (MagicCardscanActivity) context;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here rather than at field initialisation, so the email watcher must not fire
        // before onCreate or it would dereference a null handler.
        mMessageHandler = new Handler(Looper.getMainLooper(), messageCallback);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_magic_cardscan_edit, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        editFieldsContainer = view.findViewById(R.id.edit_fields_container);
        populateFields();
    }

    @Override
    protected String getFragmentName()
    {
        return "MagicCardscanEditFragment";
    }

    @Override
    public int getDialogId()
    {
        return 0;
    }

    /**
     * Add or update EditText fields for each piece of data in the parsed ContactData.  For fields that already exist,
     * we re-use the previous views and set their values to the ones from this updated ContactData.
     */
    private void populateFields()
    {
        ContactNoteData contactNoteData = mActivity.getContactNoteData();
        // With no parsed data the container is emptied so no stale fields remain; the null check
        // covers a call before the view exists.
        if (contactNoteData == null)
        {
            if (editFieldsContainer != null)
            {
                editFieldsContainer.removeAllViews();
            }
            return;
        }

        // Get the list of views to delete.  We use the name field view if we can and recycle the other views.
        View nameFieldLayout = null;
        List<View> freeFieldViews = new ArrayList<>();
        // Every child is detached first; the name view and other field views are kept for reuse,
        // and untagged children are dropped.
        while (editFieldsContainer.getChildCount() > 0)
        {
            View fieldView = editFieldsContainer.getChildAt(0);
            editFieldsContainer.removeView(fieldView);
            Object field = fieldView.getTag(R.id.tag_contact_data_field);
            if (field instanceof ContactNoteDataField)
            {
                // At most one name view is kept; if several children carry NAME, only the last one
                // seen survives.
                if (((ContactNoteDataField) field).getType() == ContactNoteDataField.ContactNoteDataFieldType.NAME)
                {
                    nameFieldLayout = fieldView;
                }
                else
                {
                    freeFieldViews.add(fieldView);
                }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        List<ContactNoteDataField> fields = contactNoteData.getFields();
        for (int i = 0; i < fields.size(); i++)
        {
            ContactNoteDataField field = fields.get(i);
            ContactNoteDataField.ContactNoteDataFieldType fieldType = field.getType();
            final View fieldView;
            if (fieldType == ContactNoteDataField.ContactNoteDataFieldType.NAME)
            {
                if (nameFieldLayout == null)
                {
                    // The profile layout carries the avatar, so the name field never reuses a
                    // plain field view.
                    nameFieldLayout = inflater.inflate(R.layout.fragment_magic_cardscan_edit_item_profile, editFieldsContainer, false);
                }
                fieldView = nameFieldLayout;
                if (mActivity.getProfilePictureUri() != null)
                {
                    ((AvatarImageView) fieldView.findViewById(R.id.avatarImageView)).setImageURI(mActivity.getProfilePictureUri());
                }
            }
            else
            {
                // Recycle a view if we can, otherwise create a new one
                fieldView = (freeFieldViews.isEmpty()) ? inflater.inflate(R.layout.fragment_magic_cardscan_edit_item, editFieldsContainer, false) : freeFieldViews.remove(0);
            }
            EditText editText = fieldView.findViewById(R.id.editText);
            BusinessCardFloatLabelLayout floatingLabel = fieldView.findViewById(R.id.business_card_float_label_layout);
            floatingLabel.setLinkedInIconVisible(field.getSource() == ContactNoteDataField.ContactNoteDataFieldSourceType.SNS_LINKEDIN);

            editText.setOnFocusChangeListener(focusListener);

            fieldView.setTag(R.id.tag_contact_data_field, field);
            fieldView.setTag(R.id.tag_edit_text, editText);
            editText.setTag(R.id.tag_contact_data_field, field);

            // Set the right keyboard action
            if (i == fields.size() - 1)
            {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            else
            {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            // Pick the input type for this kind of field
            int inputType;
            if (fieldType != null)
            {
                switch (fieldType)
                {
                    case NAME:
                    case COMPANY:
                    case TITLE:
                    case TWITTER:
                    case WEIBO:
                    case LINKEDIN:
                    case FACEBOOK:
                    case NOTE:
                        inputType = InputType.TYPE_CLASS_TEXT;
                        break;
                    case URL:
                    case WEB:
                    case PICTURE_URL:
                        // The variation flags here and for ADDRESS are combined with the text
                        // class, like EMAIL.
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                        break;
                    case ADDRESS:
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
                        break;
                    case EMAIL:
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        break;
                    case PHONE:
                    case FAX:
                    case MOBILE:
                        inputType = InputType.TYPE_CLASS_PHONE;
                        break;
                    default:
                        // Zero is also used for a null type, so unknown types get no input class.
                        inputType = 0;
                        break;
                }
            }
            else
            {
                inputType = 0;
            }
            editText.setInputType(inputType);
            // Only notes and addresses may wrap; a null type counts as single line.
            editText.setSingleLine(fieldType != ContactNoteDataField.ContactNoteDataFieldType.NOTE && fieldType != ContactNoteDataField.ContactNoteDataFieldType.ADDRESS);
            if (fieldType == ContactNoteDataField.ContactNoteDataFieldType.PHONE
                    || fieldType == ContactNoteDataField.ContactNoteDataFieldType.FAX
                    || fieldType == ContactNoteDataField.ContactNoteDataFieldType.MOBILE)
            {
                // Watchers are removed for other types because a recycled view may still carry the
                // listener from its previous field.
                editText.addTextChangedListener(phoneWatcher);
            }
            else
            {
                editText.removeTextChangedListener(phoneWatcher);
            }
            if (fieldType == ContactNoteDataField.ContactNoteDataFieldType.EMAIL)
            {
                editText.addTextChangedListener(emailWatcher);
            }
            else
            {
                editText.removeTextChangedListener(emailWatcher);
            }

            // Set the hint and contents of the EditText
            editText.setHint(field.getLabel());
            // Setting text after the watchers are attached runs them, so a prefilled valid email
            // schedules a lookup.
            editText.setText(field.getValue());

            editFieldsContainer.addView(fieldView);
        }
    }

    /**
     * Reload the contact fields from the activity, populating the visible fields
     */
    public void reloadFields()
    {
        populateFields();
    }

    /**
     * Saves any edits from the EditText fields back into their contact data fields, marking changed ones as
     * user-modified.
     */
    public void commitFieldEdits()
    {
        // Nothing to copy before the view is created.
        if (editFieldsContainer == null)
        {
            return;
        }

        // Go through all the field views and copy back their EditText contents
        for (int i = 0; i < editFieldsContainer.getChildCount(); i++)
        {
            View fieldView = editFieldsContainer.getChildAt(i);
            // If this view holds a field, update its value
            if (fieldView.getTag(R.id.tag_contact_data_field) instanceof ContactNoteDataField)
            {
                ContactNoteDataField field = (ContactNoteDataField) fieldView.getTag(R.id.tag_contact_data_field);
                EditText editor = (EditText) fieldView.getTag(R.id.tag_edit_text);
                // Reads the view stored in the tag_edit_text tag, which populateFields sets on
                // every field view it adds.
                String newValue = editor.getText().toString();
                // Unchanged values are left alone so a field is only marked user-modified on a
                // real edit; TextUtils.equals treats two nulls as equal.
                if (!TextUtils.equals(field.getValue(), newValue))
                {
                    field.setValue(newValue);
                    field.setUserModified(true);
                }
            }
        }
    }
}
