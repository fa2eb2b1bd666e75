/*
 * Turns a business-card image into typed contact-note fields, optionally enriches them from a
 * social profile found by email, and converts fields to and from ENML note markup. A scan uploads
 * the image, maps each item list of the returned parser into fields, gives that raw data to an
 * optional callback, and then buildResult rebuilds the field list around any profile found for the
 * first email, attaching a warning for search problems. toEnml and parseEnml keep the phone,
 * mobile and fax kinds apart through the localized labels held in the static fields. The shared
 * preferences hold one end-date key that syncEndDate writes and canScan and isTrialActive read.
 */
package com.evernote.cardscan;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.evernote.Evernote;
import com.evernote.cardscan.socialsearch.ProfileLocation;
import com.evernote.cardscan.socialsearch.ProfileName;
import com.evernote.cardscan.socialsearch.SocialProfile;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.EvernoteService;
import errors.AlreadyLinkedException;
import logging.Logger2;
import com.obnevio.evertask.R;
import app.linkedin.LinkedInException;

import app.tortavex.ContactInfo;
import app.tortavex.ContactParser;
import app.tortavex.EnmlGenerator;
import app.tortavex.LabeledValue;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class CardScanNoteBuilder {

    /**
     * Resolved once, when the class is first loaded, so the app context must already be available
     * by then. newPhoneField writes these labels into fields, toEnml carries them into the markup,
     * and parseEnml compares against them to restore MOBILE and FAX types, so changing a string
     * breaks that round trip for notes written earlier.
     */
    public static final String phoneLabel      = Evernote.getAppContext().getString(R.string.cardscan_phone);
    public static final String mobileLabel     = Evernote.getAppContext().getString(R.string.cardscan_mobile);
    public static final String faxLabel        = Evernote.getAppContext().getString(R.string.cardscan_fax);

    /**
     * Performs the upload; its parser result feeds processCardImage and, for fallback values,
     * buildResult.
     */
    private BizCardUploader scanner;
    /**
     * Supplies the account, used for the unlimited-scan check and for credential removal, and the
     * server end date read by syncEndDate.
     */
    private CardscanMarker host;

    /**
     * Holds the "UserCardScanningEndDate" key in epoch milliseconds; the same instance is handed
     * to the social search manager, and clearPreferences wipes everything in it.
     */
    @NonNull
    private SharedPreferences prefs;
    /**
     * Used for the contacts permission check in buildResult and for rendering in toEnml.
     */
    @Nullable
    private android.content.Context context;
    /**
     * Built once in the constructor; clearCache, logOut and the LinkedIn login state used for
     * warnings all go through this instance.
     */
    private SocialSearchManager socialSearch;

    /**
     * Gives only the card's own fields and upload error, with no social lookup, no callback and no
     * warning.
     */
    static ScanResult lookupEntry(CardScanNoteBuilder csnBuilder, Uri uri) {
        return csnBuilder.processCardImage(uri).first;
    }


    /**
     * The uploader and the social search manager are created here and live as long as this
     * builder; the manager shares the same preferences and host.
     */
    public CardScanNoteBuilder(Context context, String server, String transport, SharedPreferences prefs, CardscanMarker host) {
        this.context = context;
        this.prefs = prefs;
        this.host = host;
        scanner = new BizCardUploader(server, transport);
        socialSearch = new SocialSearchManager(this.context, this.prefs, host);
    }

    /**
     * Creates the list when given null, so callers must store the returned list back into their
     * field; otherwise the first value would be lost in a list nobody keeps.
     */
    private ArrayList<LabeledValue> appendLabeledValue(ArrayList<LabeledValue> labeledValues, String label, String value) {
        if (labeledValues == null) {
            labeledValues = new ArrayList<LabeledValue>();
        }
        LabeledValue labeledValue = new LabeledValue();
        labeledValue.label = label;
        labeledValue.value = value;
        labeledValues.add(labeledValue);
        return labeledValues;
    }

    /**
     * Same lazy creation as appendLabeledValue: a null list is replaced by a new one holding just
     * this value.
     */
    private ArrayList<String> appendString(ArrayList<String> strings, String value) {
        if (strings == null) {
            strings = new ArrayList<String>();
        }
        strings.add(value);
        return strings;
    }


    /**
     * Leaves source and label null; the card item itself is kept in the field.
     */
    private static ContactNoteDataCardScanField newCardScanField(BizCardItem item, ContactNoteDataField.ContactNoteDataFieldType type) {
        return new ContactNoteDataCardScanField(type, null, null, item);
    }

    /**
     * Copies label and value straight from the parsed pair, with no source.
     */
    private static ContactNoteDataField newLabeledField(ContactNoteDataField.ContactNoteDataFieldType type, LabeledValue labelValue) {
        return new ContactNoteDataField(type, null, labelValue.label, labelValue.value);
    }

    private ContactNoteDataField newField(ContactNoteDataField.ContactNoteDataFieldType type, String label, String value) {
        return new ContactNoteDataField(type, null, null, value);
    }

    /**
     * Attaches the localized label for the three phone kinds so that toEnml can write it and
     * parseEnml can tell the kinds apart again; any other type gets a null label.
     */
    private static ContactNoteDataField newPhoneField(BizCardItem item, ContactNoteDataField.ContactNoteDataFieldType type) {
        String label = null;
        switch (type) {
            case MOBILE:
                label = mobileLabel;
                break;
            case FAX:
                label = faxLabel;
                break;
            case PHONE:
                label = phoneLabel;
                break;
        }
        return new ContactNoteDataCardScanField(type, null, label, item);
    }

    /**
     * Same as newCardScanField but marks the field as coming from the business card, which
     * buildResult uses to tell card values from profile values.
     */
    private static ContactNoteDataField newBusinessCardField(BizCardItem item, ContactNoteDataField.ContactNoteDataFieldType type) {
        return new ContactNoteDataCardScanField(type, ContactNoteDataField.ContactNoteDataFieldSourceType.BUSINESS_CARD, null, item);
    }

    /**
     * Maps the profile's data source to the field source; any source other than the three listed
     * stays UNKNOWN_SOURCE.
     */
    private static ContactNoteDataField newSocialField(String value, ContactNoteDataField.ContactNoteDataFieldType type, SocialProfile.DataSource source) {
        ContactNoteDataField.ContactNoteDataFieldSourceType ss = ContactNoteDataField.ContactNoteDataFieldSourceType.UNKNOWN_SOURCE;
        switch (source) {
            case LINKEDIN:
                ss = ContactNoteDataField.ContactNoteDataFieldSourceType.SNS_LINKEDIN;
                break;
            case ADDRESSBOOK:
                ss = ContactNoteDataField.ContactNoteDataFieldSourceType.ADDRESS_BOOK;
                break;
            case FACEBOOK:
                ss = ContactNoteDataField.ContactNoteDataFieldSourceType.SNS_FACEBOOK;
                break;
        }
        return new ContactNoteDataField(type, ss, null, value);
    }

    private static ContactNoteDataField findField(Collection<ContactNoteDataField> fields, ContactNoteDataField.ContactNoteDataFieldType type, String value) {
        for (ContactNoteDataField field : fields) {
            if (field.getType() == type && field.getValue().equalsIgnoreCase(value)) {
                return field;
            }
        }
        return null;
    }

    /**
     * A null or empty item collection adds nothing; otherwise each item becomes a field with no
     * source and no label, in collection order.
     */
    private static void addFields(Collection<ContactNoteDataField> fields, Collection<BizCardItem> items,
                           ContactNoteDataField.ContactNoteDataFieldType type) {
        if (items != null && items.size() > 0) {
            for (BizCardItem address : items) {
                fields.add(newCardScanField(address, type));
            }
        }
    }

    /**
     * Immutable outcome of one scan or rebuild: data is null when the upload failed, error carries
     * the upload failure, and warning carries a social-search problem or the not-logged-in state.
     */
    public static class ScanResult {
        private final ContactNoteData data;
        private final BizCardError error;
        private final BizCardError warning;

        ScanResult(ContactNoteData data, BizCardError error, BizCardError warning, CardScanTask ignored) {
            this.data = data;
            this.error = error;
            this.warning = warning;
        }

        @Nullable
        public ContactNoteData getData() {
            return data;
        }

        @Nullable
        public BizCardError getError() {
            return error;
        }

        /**
         * Potential warning which may happen while rebuilding the result data.
         */
        @Nullable
        public BizCardError getWarning() {
            return warning;
        }
    }

    /**
     * Combines the scan callback with the manager's contact-note callback so one object can
     * receive both.
     */
    interface CardScanCallbacks extends ScanCallback, SocialSearchManager.ContactNoteCallback {
    }

    /**
     * Receives the card data before any social lookup, together with the upload error if there was
     * one.
     */
    public interface ScanCallback {
        void onScanned(@Nullable ContactNoteData data, @Nullable BizCardError error);
    }

    /**
     * The callback fires even when the upload failed, with null data and the error, and it sees
     * only the raw card fields; the returned result may differ, since buildResult can replace the
     * fields with profile-based ones and add a warning. The search inside buildResult runs on the
     * calling thread.
     */
    final ScanResult scanWithCallback(@NonNull Uri imageUri, @Nullable ScanCallback callback) {
        Pair<ScanResult, BizCardXmlParser> parsedResult = processCardImage(imageUri);
        if (callback != null) {
            callback.onScanned(parsedResult.first.getData(), parsedResult.first.getError());
        }
        return buildResult(parsedResult.first.getData(), parsedResult.second, parsedResult.first.getError());
    }

    /**
     * Any exception from the upload is logged and turned into an error with data left null. The
     * parser is returned beside the result so buildResult can fall back to the card's raw items
     * where the profile has no value.
     */
    private Pair<ScanResult, BizCardXmlParser> processCardImage(@NonNull Uri imageUri) {
        BizCardXmlParser parser = null;
        ContactNoteData noteData = null;
        BizCardError scanError = null;
        try {
            parser = scanner.upload(imageUri);
        } catch (Exception e) {
            Logger2.e(e, "processCardImage throws ");
            scanError = new BizCardError(2, e);
        }
        // Fields are added in a fixed order, one list after another: names, emails, phones,
        // mobiles, faxes, titles, companies, URLs, web items, addresses, then Twitter handles.
        if (parser != null) {
            ArrayList<ContactNoteDataField> fields = new ArrayList<ContactNoteDataField>();
            for (BizCardItem name : parser.nameItems) {
                fields.add(newCardScanField(name, ContactNoteDataField.ContactNoteDataFieldType.NAME));
            }
            for (BizCardItem email : parser.emailItems) {
                fields.add(newCardScanField(email, ContactNoteDataField.ContactNoteDataFieldType.EMAIL));
            }
            for (BizCardItem phone : parser.phoneItems) {
                fields.add(newPhoneField(phone, ContactNoteDataField.ContactNoteDataFieldType.PHONE));
            }
            for (BizCardItem mobile : parser.mobileItems) {
                fields.add(newPhoneField(mobile, ContactNoteDataField.ContactNoteDataFieldType.MOBILE));
            }
            for (BizCardItem fax : parser.faxItems) {
                fields.add(newPhoneField(fax, ContactNoteDataField.ContactNoteDataFieldType.FAX));
            }
            for (BizCardItem title : parser.titleItems) {
                fields.add(newCardScanField(title, ContactNoteDataField.ContactNoteDataFieldType.TITLE));
            }
            for (BizCardItem company : parser.companyItems) {
                fields.add(newCardScanField(company, ContactNoteDataField.ContactNoteDataFieldType.COMPANY));
            }
            for (BizCardItem url : parser.urlItems) {
                fields.add(newCardScanField(url, ContactNoteDataField.ContactNoteDataFieldType.URL));
            }
            for (BizCardItem url : parser.webItems) {
                fields.add(newCardScanField(url, ContactNoteDataField.ContactNoteDataFieldType.WEB));
            }
            for (BizCardItem address : parser.addressItems) {
                fields.add(newCardScanField(address, ContactNoteDataField.ContactNoteDataFieldType.ADDRESS));
            }
            for (BizCardItem twitter : parser.twitterItems) {
                fields.add(newCardScanField(twitter, ContactNoteDataField.ContactNoteDataFieldType.TWITTER));
            }
            // No card image hashes, profile image hash or avatar URIs exist yet at this stage, so
            // those stay null.
            noteData = new ContactNoteData(fields, null, null, null);
        }
        ScanResult result = new ScanResult(noteData, scanError, null, null);
        return new Pair<>(result, parser);
    }

    /**
     * A null date removes the key instead of storing zero, which canScan and isTrialActive then
     * read as no end date.
     */
    private void saveEndDate(Date date) {
        SharedPreferences.Editor oEditor = prefs.edit();
        if (date == null) {
            oEditor.remove("UserCardScanningEndDate");
        } else {
            oEditor.putLong("UserCardScanningEndDate", date.getTime());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following canScan already sees the new value.
        oEditor.apply();
    }

    /**
     * Runs the social search for the first email field only. When no email exists, the email is
     * empty or no profile is found, the data passes through unchanged. When a profile is found,
     * the field list is rebuilt from scratch: profile values come first and the parser's card
     * items fill gaps or are added after de-duplication. With a null parser, as from
     * rebuildResult, a field the profile lacks is left out.
     */
    private ScanResult buildResult(ContactNoteData noteData, BizCardXmlParser parser, BizCardError scanError) {
        BizCardError scanWarning = null;
        // This warning is set first and blocks the search warnings below, since those are assigned
        // only while the warning is still null.
        if (!isSocialSearchEnabled()) {
            scanWarning = new BizCardError(3);
        }
        if (noteData != null) {
            // Only the first email drives the lookup; any further emails are just candidates for
            // the merge below.
            ArrayList<ContactNoteDataField> emails = (ArrayList<ContactNoteDataField>) noteData.getEmailFields();
            if (!emails.isEmpty()) {
                ContactNoteDataField field = emails.iterator().next();
                String email = field.getValue();
                if (!TextUtils.isEmpty(email)) {
                    // ***** Social Search ******
                    Pair<SocialProfile, ? extends Exception> searchResult = socialSearch.searchProfile(email, ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
                    // The search is told whether READ_CONTACTS is granted, so address-book
                    // matching depends on the runtime permission at this moment.
                    if (searchResult.first != null) {
                        SocialProfile profile = searchResult.first;
                        // This list replaces every field in noteData; the original fields reach
                        // the result only through the parser items re-added below.
                        ArrayList<ContactNoteDataField> cardFields = new ArrayList<ContactNoteDataField>();
                        // name
                        String name = profile.formattedName;
                        // A profile name wins outright; only when it is empty are all card names
                        // added, marked as business-card values. Title and company below follow
                        // the same pattern.
                        if (!TextUtils.isEmpty(name)) {
                            cardFields.add(newSocialField(name, ContactNoteDataField.ContactNoteDataFieldType.NAME, profile.getSourceOf(SocialProfile.ProfileField.FORMATTED_NAME)));
                        } else if (parser != null) {
                            for (BizCardItem field1 : parser.nameItems) {
                                cardFields.add(newBusinessCardField(field1, ContactNoteDataField.ContactNoteDataFieldType.NAME));
                            }
                        }
                        // title
                        String title = profile.jobTitle;
                        if (!TextUtils.isEmpty(title)) {
                            cardFields.add(newSocialField(title, ContactNoteDataField.ContactNoteDataFieldType.TITLE, profile.getSourceOf(SocialProfile.ProfileField.JOB_TITLE)));
                        } else if (parser != null) {
                            for (BizCardItem field2 : parser.titleItems) {
                                cardFields.add(newBusinessCardField(field2, ContactNoteDataField.ContactNoteDataFieldType.TITLE));
                            }
                        }
                        // company
                        String company = profile.company;
                        if (!TextUtils.isEmpty(company)) {
                            cardFields.add(newSocialField(company, ContactNoteDataField.ContactNoteDataFieldType.COMPANY, profile.getSourceOf(SocialProfile.ProfileField.COMPANY)));
                        } else if (parser != null) {
                            for (BizCardItem field3 : parser.companyItems) {
                                cardFields.add(newBusinessCardField(field3, ContactNoteDataField.ContactNoteDataFieldType.COMPANY));
                            }
                        }
                        // emails
                        if (profile.names != null && profile.names.size() > 0) {
                            for (ProfileName email1 : profile.names) {
                                cardFields.add(newSocialField(email1.value, ContactNoteDataField.ContactNoteDataFieldType.EMAIL, email1.source));
                            }
                        }
                        // Card emails are appended only when findField finds no EMAIL field with
                        // the same value ignoring case, so each address appears once, with the
                        // profile's entry kept.
                        if (parser != null) {
                            for (BizCardItem mail : parser.emailItems) {
                                ContactNoteDataField.ContactNoteDataFieldType type = ContactNoteDataField.ContactNoteDataFieldType.EMAIL;
                                ContactNoteDataField old = findField(cardFields, type, mail.value);
                                if (old == null) {
                                    cardFields.add(new ContactNoteDataCardScanField(type, ContactNoteDataField.ContactNoteDataFieldSourceType.BUSINESS_CARD, null, mail));
                                }
                            }
                        }

                        // phones
                        if (profile.locations != null && profile.locations.size() > 0) {
                            for (ProfileLocation location : profile.locations) {
                                cardFields.add(newSocialField(location.value, ContactNoteDataField.ContactNoteDataFieldType.PHONE, location.source));
                            }
                        }
                        // Phone, mobile and fax items are each checked only against fields of
                        // their own type, so a card mobile equal to a profile phone is still added
                        // as a separate MOBILE field.
                        if (parser != null) {
                            for (BizCardItem phone : parser.phoneItems) {
                                ContactNoteDataField.ContactNoteDataFieldType type = ContactNoteDataField.ContactNoteDataFieldType.PHONE;
                                if (findField(cardFields, type, phone.value) == null) {
                                    cardFields.add(newPhoneField(phone, type));
                                }
                            }
                        }
                        if (parser != null) {
                            for (BizCardItem mobile : parser.mobileItems) {
                                ContactNoteDataField.ContactNoteDataFieldType type = ContactNoteDataField.ContactNoteDataFieldType.MOBILE;
                                if (findField(cardFields, type, mobile.value) == null) {
                                    cardFields.add(newPhoneField(mobile, type));
                                }
                            }
                        }
                        if (parser != null) {
                            for (BizCardItem fax : parser.faxItems) {
                                ContactNoteDataField.ContactNoteDataFieldType type = ContactNoteDataField.ContactNoteDataFieldType.FAX;
                                if (findField(cardFields, type, fax.value) == null) {
                                    cardFields.add(newPhoneField(fax, type));
                                }
                            }
                        }

                        // Null avatar URIs are skipped; the rest are stored as strings in the last
                        // ContactNoteData argument.
                        ArrayList<String> profileImageUris = new ArrayList<String>();
                        // avatar pictures
                        for (Uri avatarUri : profile.avatarUris) {
                            if (avatarUri != null) {
                                profileImageUris.add(avatarUri.toString());
                            }
                        }
                        // linkedin page
                        String liProfileUrl = profile.linkedInProfileUrl;
                        if (!TextUtils.isEmpty(liProfileUrl)) {
                            cardFields.add(newSocialField(liProfileUrl, ContactNoteDataField.ContactNoteDataFieldType.LINKEDIN, profile.getSourceOf(SocialProfile.ProfileField.LINKEDIN_PROFILE_URL)));
                        }

                        // Addresses, web items and Twitter handles come only from the card and are
                        // added without the duplicate check.
                        if (parser != null) {
                            // address
                            addFields(cardFields, parser.addressItems, ContactNoteDataField.ContactNoteDataFieldType.ADDRESS);
                            // website
                            addFields(cardFields, parser.webItems, ContactNoteDataField.ContactNoteDataFieldType.WEB);
                            // twitter
                            addFields(cardFields, parser.twitterItems, ContactNoteDataField.ContactNoteDataFieldType.TWITTER);
                        }

                        noteData = new ContactNoteData(cardFields, null, null, profileImageUris);
                    }
                    /**
                     * Errors and warnings from SNS.
                     */
                    if (scanWarning == null &&
                            searchResult.second != null &&
                            ((LinkedInException) searchResult.second).linkedInErrorCode == null) {
                        // An exception without a LinkedIn error code gets the general warning; a
                        // warning is reported even when a profile was found.
                        scanWarning = new BizCardError(1, searchResult.second);
                    } else if (scanWarning == null &&
                            searchResult.second != null &&
                            ((LinkedInException) searchResult.second).linkedInErrorCode != null) {
                        // Each known LinkedIn error code gets its own warning number, and any
                        // other code falls back to the same general warning as an exception
                        // without a code.
                        switch (((LinkedInException) searchResult.second).linkedInErrorCode) {
                            case LinkedInErrorInvalidToken:
                                scanWarning = new BizCardError(8, searchResult.second);
                                break;
                            case LinkedInErrorLimitReached:
                                scanWarning = new BizCardError(6, searchResult.second);
                                break;
                            case LinkedInErrorPageNotFound:
                                scanWarning = new BizCardError(7, searchResult.second);
                                break;
                            case LinkedInErrorNetwork:
                                scanWarning = new BizCardError(9, searchResult.second);
                                break;
                            default:
                                scanWarning = new BizCardError(1, searchResult.second);
                                break;
                        }
                    }
                }
            }
        }
        // The scan error passes through untouched; only data and warning are produced here.
        return new ScanResult(noteData, scanError, scanWarning, null);
    }

    /**
     * The social search cache is cleared on every call. For unlimited accounts nothing else
     * happens and any stored date stays as it was. Otherwise the server end date is stored even if
     * it has already passed, which makes canScan return false. The AlreadyLinkedException case
     * removes the stored date, and any other failure is only logged and leaves the previous date
     * in place.
     */
    public void syncEndDate() {
        socialSearch.clearCache();
        if (!(host.getAccount().getAccountInfo()).hasUnlimitedCardScan()) {
            try {
                if (false) {
                    // the end date lookup can throw this without declaring it
                    throw (AlreadyLinkedException) null;
                }
                long enddate = host.getEndDate();
                Date date = new Date(enddate);
                saveEndDate(date);
                // A passed date only produces a log entry; the stored value still decides canScan.
                if (date.getTime() < System.currentTimeMillis()) {
                    Logger2.info("no longer offer unlimited free cardscan");
                }
            } catch (AlreadyLinkedException e) {
                Logger2.info("no UserCardScanningEndDate available in the server");
                saveEndDate(null);
            } catch (Exception e) {
                Logger2.e(e, "getUserCardScanningEndDate throws");
            }
        }
    }

    /**
     * Removes every key in these preferences, the end date included, so canScan returns false for
     * limited accounts until syncEndDate runs again.
     */
    public void clearPreferences() {
        prefs.edit().clear().apply();
    }

    /**
     * Single-valued kinds keep the last field seen, so with two NAME fields the second becomes the
     * display name. Phone, mobile and fax all go into one phones list with their labels kept, and
     * URL, WEB and PICTURE_URL share the extra lines. A missing template file is logged and thrown
     * again; any other rendering failure is logged and null is returned.
     */
    public String toEnml(@Nullable ContactNoteData noteData) throws FileNotFoundException {
        ContactInfo contactInfo = new ContactInfo();
        if (noteData != null) {
            Collection<ContactNoteDataField> fields = noteData.getFields();
            if (fields != null) {
                for (ContactNoteDataField field : fields) {
                    ContactNoteDataField.ContactNoteDataFieldType type = field.getType();
                    String label = field.getLabel();
                    String value = field.getValue();
                    switch (type) {
                        case EMAIL:
                            contactInfo.emails = appendLabeledValue(contactInfo.emails, label, value);
                            break;
                        case MOBILE:
                        case FAX:
                        case PHONE:
                            contactInfo.phones = appendLabeledValue(contactInfo.phones, label, value);
                            break;
                        case NAME:
                            contactInfo.displayName = value;
                            break;
                        case COMPANY:
                            contactInfo.organization = value;
                            break;
                        case TITLE:
                            contactInfo.title = value;
                            break;
                        case ADDRESS:
                            contactInfo.addresses = appendLabeledValue(contactInfo.addresses, label, value);
                            break;
                        case URL:
                        case WEB:
                        case PICTURE_URL:
                            contactInfo.extraLines = appendLabeledValue(contactInfo.extraLines, label, value);
                            break;
                        case TWITTER:
                            contactInfo.twitters = appendString(contactInfo.twitters, value);
                            break;
                        case WEIBO:
                            contactInfo.weibos = appendString(contactInfo.weibos, value);
                            break;
                        case LINKEDIN:
                            contactInfo.linkedin = value;
                            break;
                        case FACEBOOK:
                            contactInfo.facebook = value;
                            break;
                        case NOTE:
                            contactInfo.note = value;
                            break;
                    }
                }
            }
            // Image hashes are copied as they are; the card image hashes become attachment images
            // in their list order.
            if (noteData.getProfileImageResourceHash() != null) {
                contactInfo.profileImage = noteData.getProfileImageResourceHash();
            }
            if (noteData.getCardImageResourceHashes() != null) {
                for (String hash : noteData.getCardImageResourceHashes()) {
                    contactInfo.attachmentImages = appendString(contactInfo.attachmentImages, hash);
                }
            }
        }
        // Rendering uses the context held by this builder.
        EnmlGenerator enmlGenerator = new EnmlGenerator();
        String enml = null;
        try {
            enml = enmlGenerator .renderNote(context, contactInfo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger2.e(e, "ContactNote ENML template file not found");
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.e(e, "error generating ENML");
        }
        return enml;
    }

    public SocialSearchManager getSocialSearchManager() {
        return socialSearch;
    }

    /**
     * Returns true for an unlimited account or a stored end date still in the future; a missing
     * key or a passed date gives false. Example: an end date one hour ahead gives state 2 and
     * true, while the same date one hour ago gives state 4 and false.
     */
    public boolean canScan() {
        // 1: unlimited scanning, 2: end date still ahead, 3: no end date stored, 4: end date passed
        int scanState;
        if ((host.getAccount().getAccountInfo()).hasUnlimitedCardScan()) {
            scanState = 1;
        } else {
            Date date = new Date();
            // Zero is the default when the key is absent, so it is read as no end date at all.
            long dateAsLong = prefs.getLong("UserCardScanningEndDate", 0L);
            Date userCardScanningEndDate = dateAsLong != 0L ? new Date(dateAsLong) : null;
            if (userCardScanningEndDate == null) {
                scanState = 3;
            } else if (userCardScanningEndDate.after(date)) {
                scanState = 2;
            } else {
                scanState = 4;
            }
        }
        return scanState == 1 || scanState == 2;
    }

    /**
     * The free card-scanning period is running: the stored end date is still ahead.
     */
    public boolean isTrialActive() {
        // Unlike canScan, this ignores the unlimited-scan flag and reads only the stored date, so
        // an unlimited account without a stored future date returns false.
        long endDate = prefs.getLong("UserCardScanningEndDate", 0L);
        return endDate != 0L && new Date(endDate).after(new Date());
    }

    /**
     * The same login state decides whether buildResult starts with the not-logged-in warning.
     */
    public boolean isSocialSearchEnabled() {
        return socialSearch.isLinkedInLoggedIn();
    }

    /**
     * Reads ENML back into fields, skipping empty single values. An XML error is logged and thrown
     * again. Other failures are only logged and leave an empty contactInfo, so the result has no
     * fields.
     */
    public ContactNoteData parseEnml(@NonNull String enml) throws XmlPullParserException {
        ContactInfo contactInfo = null;
        ContactParser contactParser = new ContactParser();
        try {
            contactInfo = contactParser.parseContactInfo(enml);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Logger2.e(e, "error parsing ContactNoteENML");
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.e(e, "error parsing ContactNoteENML");
            contactInfo = new ContactInfo();
        }
        // Fields come out grouped by kind in a fixed order, not in the order they were written
        // into the markup.
        ArrayList<ContactNoteDataField> fields = new ArrayList<ContactNoteDataField>();
        if (!TextUtils.isEmpty(contactInfo.displayName)) {
            fields.add(newField(ContactNoteDataField.ContactNoteDataFieldType.NAME, null, contactInfo.displayName));
        }
        if (!TextUtils.isEmpty(contactInfo.organization)) {
            fields.add(newField(ContactNoteDataField.ContactNoteDataFieldType.COMPANY, null, contactInfo.organization));
        }
        if (!TextUtils.isEmpty(contactInfo.title)) {
            fields.add(newField(ContactNoteDataField.ContactNoteDataFieldType.TITLE, null, contactInfo.title));
        }
        // Every extra line becomes a URL field, so fields written from WEB or PICTURE_URL come
        // back as URL.
        if (contactInfo.extraLines != null) {
            for (LabeledValue labelValue : contactInfo.extraLines) {
                fields.add(newLabeledField(ContactNoteDataField.ContactNoteDataFieldType.URL, labelValue));
            }
        }
        if (contactInfo.emails != null) {
            for (LabeledValue labelValue : contactInfo.emails) {
                fields.add(newLabeledField(ContactNoteDataField.ContactNoteDataFieldType.EMAIL, labelValue));
            }
        }
        // A phone whose label equals the mobile or fax label gets that type; any other label, null
        // included, gives PHONE. Example: a value labelled with faxLabel returns as FAX, while one
        // labelled with a label from another locale returns as PHONE.
        if (contactInfo.phones != null) {
            for (LabeledValue labelValue : contactInfo.phones) {
                ContactNoteDataField field = null;
                if (mobileLabel.equals(labelValue.label)) {
                    field = new ContactNoteDataField(ContactNoteDataField.ContactNoteDataFieldType.MOBILE, null, labelValue.label, labelValue.value);
                } else if (faxLabel.equals(labelValue.label)) {
                    field = new ContactNoteDataField(ContactNoteDataField.ContactNoteDataFieldType.FAX, null, labelValue.label, labelValue.value);
                } else {
                    field = new ContactNoteDataField(ContactNoteDataField.ContactNoteDataFieldType.PHONE, null, labelValue.label, labelValue.value);
                }
                fields.add(field);
            }
        }
        if (contactInfo.addresses != null) {
            for (LabeledValue labelValue : contactInfo.addresses) {
                fields.add(newLabeledField(ContactNoteDataField.ContactNoteDataFieldType.ADDRESS, labelValue));
            }
        }
        if (contactInfo.twitters != null) {
            for (String twitter : contactInfo.twitters) {
                fields.add(newField(ContactNoteDataField.ContactNoteDataFieldType.TWITTER, null, twitter));
            }
        }
        if (contactInfo.weibos != null) {
            for (String weibo : contactInfo.weibos) {
                fields.add(newField(ContactNoteDataField.ContactNoteDataFieldType.WEIBO, null, weibo));
            }
        }
        if (!TextUtils.isEmpty(contactInfo.linkedin)) {
            fields.add(newField(ContactNoteDataField.ContactNoteDataFieldType.LINKEDIN, null, contactInfo.linkedin));
        }
        if (!TextUtils.isEmpty(contactInfo.facebook)) {
            fields.add(newField(ContactNoteDataField.ContactNoteDataFieldType.FACEBOOK, null, contactInfo.facebook));
        }
        if (!TextUtils.isEmpty(contactInfo.note)) {
            fields.add(newField(ContactNoteDataField.ContactNoteDataFieldType.NOTE, null, contactInfo.note));
        }

        // An empty profile image is kept as null rather than an empty string.
        String profileImageHash = null;
        if (!TextUtils.isEmpty(contactInfo.profileImage)) {
            profileImageHash = contactInfo.profileImage;
        }
        ArrayList<String> cardImageHashes = new ArrayList<String>();
        if (contactInfo.attachmentImages != null) {
            cardImageHashes.addAll(contactInfo.attachmentImages);
        }

        // The hashes go into the positions that processCardImage and buildResult leave null, and
        // avatar URIs stay null here.
        return new ContactNoteData(fields, cardImageHashes, profileImageHash, null);
    }

    /**
     * Same as scanWithCallback with no callback, so only the rebuilt result is seen.
     */
    ScanResult scan(@NonNull Uri imageUri) {
        return scanWithCallback(imageUri, null);
    }

    /**
     * Re-runs the social search on fields already held, for example ones read by parseEnml. With
     * no parser, fields the profile lacks are dropped when a profile is found, and the error is
     * always null.
     */
    public ScanResult rebuildResult(ContactNoteData noteData) {
        return buildResult(noteData, null, null);
    }

    /**
     * The local social-search logout happens at once on the calling thread. Removing the server
     * credential runs on a new thread that is started but not awaited, checks the login state
     * itself and only logs a failure, so this method returns before the server side is done.
     */
    public void clearAccountState() {
        socialSearch.logOut();
        Thread deleteLinkedInOauth = new Thread() {
            @Override
            public void run() {
                if (!host.getAccount().isLoggedIn()) {
                    CardscanManagerHelper.LOG.log("account not logged in", null);
                    return;
                }
                try {
                    EvernoteService.getSessionForAccount(host.getAccount()).deleteOAuthCredential((short) 4);
                } catch (Exception e) {
                    CardscanManagerHelper.LOG.log("cannot delete OAuth credential", e);
                }
            }
        };
        deleteLinkedInOauth.start();
    }

}
